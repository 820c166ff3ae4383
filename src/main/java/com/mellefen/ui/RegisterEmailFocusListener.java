/*
 * Focus listener for the email field. Gaining focus sets the activity state to 5, which selects
 * RegisterTextWatcher's email pattern check, and stores the hint as the tag; losing focus resets
 * state to 0.
 */
package com.mellefen.ui;

import android.view.View;
import android.widget.EditText;

final class RegisterEmailFocusListener
  implements View.OnFocusChangeListener
{
  RegisterEmailFocusListener(RegisterInfoActivity activity)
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
      this.activity.state = 5;
      editText.setTag(editText.getHint().toString());
    }
  }

  private RegisterInfoActivity activity;
}
