/*
 * Focus listener whose focus gain sets state 1, which makes RegisterTextWatcher run the phone
 * check on telEdit, and stores the hint as the tag; losing focus resets state to 0.
 */
package com.mellefen.ui;

import android.view.View;
import android.widget.EditText;

final class RegisterUserNameFocusListener
  implements View.OnFocusChangeListener
{
  RegisterUserNameFocusListener(RegisterInfoActivity activity)
  {
    this.activity = activity;
  }

  public final void onFocusChange(View view, boolean hasFocus)
  {
    EditText editText = (EditText)view;
    if (!hasFocus)
    {
      this.activity.state = 0;
    }
    else
    {
      this.activity.state = 1;
      editText.setTag(editText.getHint().toString());
    }
  }

  private RegisterInfoActivity activity;
}
