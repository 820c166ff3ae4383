/*
 * Toggles the two-step registration form. From step 0 it checks, in order, a non-empty phone,
 * checkPhone, a non-empty code and the agreement box. It shows a toast for the first failure and
 * moves to step 1 only when all pass. From any other step it returns to 0. updateStepView runs
 * after every click.
 */
package com.mellefen.ui;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class RegisterNextClickListener
  implements View.OnClickListener
{
  private RegisterInfoActivity activity;

  RegisterNextClickListener(RegisterInfoActivity activity)
  {
    this.activity=activity;
  }

  public final void onClick(View view)
  {
    if (this.activity.step == 0)
    {
      String phone = this.activity.telEdit.getText().toString().trim();
      String verCode = this.activity.verCodeEdit.getText().toString().trim();
      if (phone.equals(""))
      {
        AppState.showToast("请输入手机号码");
      }
      else if (!RegisterInfoActivity.checkPhone(this.activity, phone))
      {
        AppState.showToast("手机号码有误");
      }
      else if (verCode.equals(""))
      {
        AppState.showToast("请输入验证码");
      }
      else if (!this.activity.agreeCheckBox.isChecked())
      {
        AppState.showToast("请先阅读并同意");
      }
      else
      {
        // Each keyboard hide has its own try, so a failure on the phone field still lets the code
        // field's keyboard close and the step advance.
        InputMethodManager inputManager = (InputMethodManager)this.activity.getSystemService("input_method");
        try
        {
          inputManager.hideSoftInputFromWindow(this.activity.telEdit.getWindowToken(), 0);
        }
        catch (Exception telException)
        {
          telException.printStackTrace();
        }
        try
        {
          inputManager.hideSoftInputFromWindow(this.activity.verCodeEdit.getWindowToken(), 0);
        }
        catch (Exception codeException)
        {
          codeException.printStackTrace();
        }
        this.activity.step = 1;
      }
    }
    else
    {
      this.activity.step = 0;
    }
    this.activity.updateStepView();
  }
}
