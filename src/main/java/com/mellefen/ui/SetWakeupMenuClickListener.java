package com.mellefen.ui;

import android.view.View;

final class SetWakeupMenuClickListener
  implements View.OnClickListener
{
  private SetWakeupActivity activity;

  SetWakeupMenuClickListener(SetWakeupActivity paramSetWakeupActivity)
  {
    this.activity = paramSetWakeupActivity;
  }

  /**
   * Lets an on-screen view open the activity's options menu.
   */
  public final void onClick(View paramView)
  {
    this.activity.openOptionsMenu();
  }
}
