/*
 * Validates the registration form as the user types. After every text change it checks the field
 * that the activity's state value selects and marks it with a green tick or a red asterisk. Focus
 * listeners set state to a value from 1 to 6 when a field gains focus and back to 0 when it loses
 * focus, so nothing is checked while state is 0. lastText is captured in beforeTextChanged and
 * feeds the password checks.
 */
package com.mellefen.ui;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;

import java.io.UnsupportedEncodingException;

final class RegisterTextWatcher
  implements TextWatcher
{
  RegisterTextWatcher(RegisterInfoActivity activity)
  {
    this.activity = activity;
  }

  // validates the field selected by the activity's focus state
  public final void afterTextChanged(Editable editable)
  {
    // State 1 validates telEdit through RegisterInfoActivity.checkPhone.
    if (this.activity.state == 1)
    {
      if (this.activity.telEdit.getText().toString().trim() == null)
        return;
      if (RegisterInfoActivity.checkPhone(this.activity, this.activity.telEdit.getText().toString()))
      {
        this.activity.telText.setText("√");
        this.activity.telText.setTextColor(Color.GREEN);
      }
      else
      {
        this.activity.telText.setText("*");
        this.activity.telText.setTextColor(Color.RED);
      }
    }
    else if (this.activity.state == 2)
    {
      String str = this.activity.userIdEdit.getText().toString().trim();
      // These characters are refused in a nickname; the loop stops at the first one found, in list
      // order, and shows it in a toast.
      String[] ss = { "'", "\"", "%", "?", "#", "<", ">", "/", "\\" };
      int j;
      int i;
      for (i=0; i< ss.length; i++)
      {
        j = str.indexOf(ss[i]);
        if (j >= 0)
        {
          AppState.showToast("昵称不能输入特殊字符:" + ss[i]);
          break;
        }
      }
      
      // i reaches ss.length only when no refused character was found, because break leaves it
      // smaller.
      if (i == ss.length)
      {
        try
        {
          // Length is counted in GBK bytes and must be 1 to 16. Each ASCII letter takes one byte
          // and each common Chinese character two, so 16 letters or 8 Chinese characters pass and
          // an empty nickname fails.
          byte[] ab = str.getBytes("GBK");
          int n = ab.length;
          int t = 0;
          if ((n > 0) && (ab.length <= 16))
          {
            t = 1;
          }
          if (t != 0)
          {
            this.activity.userNameText.setText("√");
            this.activity.userNameText.setTextColor(Color.GREEN);
          }
          else
          {
            this.activity.userNameText.setText("*");
            this.activity.userNameText.setTextColor(Color.RED);
          }
        }
        catch (UnsupportedEncodingException exception)
        {
          // If GBK is unsupported, the marker keeps whatever it showed before.
          exception.printStackTrace();
        }
      }
      else
      {
        this.activity.userNameText.setText("*");
        this.activity.userNameText.setTextColor(Color.RED);
      }
    }
    else if (this.activity.state == 3)
    {
      // State 3 needs at least 6 characters. On a pass it also rechecks the confirm field, so
      // changing the password after the confirmation updates both markers.
      if (this.lastText.length() >= 6)
      {
        this.activity.passwordText.setText("√");
        this.activity.passwordText.setTextColor(Color.GREEN);
        if (this.activity.passwordEdit.getText().toString().equals(this.activity.confirmPasswordEdit.getText().toString()))
        {
          this.activity.confirmPasswordText.setText("√");
          this.activity.confirmPasswordText.setTextColor(Color.GREEN);
        }
        else
        {
          this.activity.confirmPasswordText.setText("*");
          this.activity.confirmPasswordText.setTextColor(Color.RED);
        }
      }
      else
      {
        this.activity.passwordText.setText("*");
        this.activity.passwordText.setTextColor(Color.RED);
        this.activity.confirmPasswordText.setText("*");
        this.activity.confirmPasswordText.setTextColor(Color.RED);
      }
    }
    else if (this.activity.state == 4) {
    	// State 4 requires the confirmation to equal passwordEdit and to be 6 or more characters
    	// long.
    	if ((this.lastText.toString().equals(this.activity.passwordEdit.getText().toString())) && (this.lastText.length() >= 6)){
    		this.activity.confirmPasswordText.setText("√");
			  this.activity.confirmPasswordText.setTextColor(Color.GREEN);
		}else {
			  this.activity.confirmPasswordText.setText("*");
			  this.activity.confirmPasswordText.setTextColor(Color.RED);
		}
    }else if (this.activity.state == 5) {
    	String emailStr = this.activity.emailEdit.getText().toString();
    	// Accepts letters, digits, underscore, dot and hyphen before the @, then one or more
    	// dot-ended labels, then a final run of at least two letters or digits.
    	if (emailStr.matches("^([a-zA-Z0-9_\\.\\-])+\\@(([a-zA-Z0-9\\-])+\\.)+([a-zA-Z0-9]{2,4})+$")){
    		this.activity.emailText.setText("√");
			  this.activity.emailText.setTextColor(Color.GREEN);
    	}else {
    		this.activity.emailText.setText("*");
			  this.activity.emailText.setTextColor(Color.RED);
    	}
    }else if (this.activity.state == 6) {
    	// State 6 only needs verCodeEdit to be non-empty after trimming.
    	if ((this.activity.verCodeEdit.getText().toString().trim() != null) 
    			&& !(this.activity.verCodeEdit.getText().toString().trim().equals(""))){
    		this.activity.verCodeText.setText("√");
			  this.activity.verCodeText.setTextColor(Color.GREEN);
    	}else {
    		this.activity.verCodeText.setText("*");
			  this.activity.verCodeText.setTextColor(Color.RED);
    	}
    }
  }

  public final void beforeTextChanged(CharSequence s, int start, int count, int after)
  {
    // Keeps the sequence passed before the change for the state 3 and 4 checks.
    this.lastText = s;
  }

  public final void onTextChanged(CharSequence s, int start, int before, int count)
  {
  }

  private RegisterInfoActivity activity;
  private CharSequence lastText;
}
