/*
 * Opens the wakeup settings activity's options menu on every click, with no repeat-click guard.
 */
package com.mellefen.ui;

import android.view.View;

final class SetWakeupMenuClickListener
  implements View.OnClickListener
{
  private SetWakeupActivity activity;

  SetWakeupMenuClickListener(SetWakeupActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(View view)
  {
    this.activity.openOptionsMenu();
  }
}
