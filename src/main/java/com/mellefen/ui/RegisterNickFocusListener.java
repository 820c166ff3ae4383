/*
 * Focus listener whose focus gain sets state 2, which selects RegisterTextWatcher's nickname check
 * on userIdEdit, and stores the hint as the tag; losing focus resets state to 0.
 */
package com.mellefen.ui;

import android.view.View;
import android.widget.EditText;

final class RegisterNickFocusListener
  implements View.OnFocusChangeListener
{
  RegisterNickFocusListener(RegisterInfoActivity activity)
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
      this.activity.state = 2;
      editText.setTag(editText.getHint().toString());
    }
  }

  private RegisterInfoActivity activity;
}
