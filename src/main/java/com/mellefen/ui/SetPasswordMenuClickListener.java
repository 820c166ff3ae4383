/*
 * Click listener that opens its SetPasswordActivity's options menu when the bound view is tapped.
 */
package com.mellefen.ui;

import android.view.View;

final class SetPasswordMenuClickListener
  implements View.OnClickListener
{
  private SetPasswordActivity activity;

  SetPasswordMenuClickListener(SetPasswordActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(View view)
  {
    this.activity.openOptionsMenu();
  }
}
