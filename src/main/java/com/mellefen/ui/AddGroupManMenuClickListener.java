/*
 * Opens the add-group-man activity's options menu on click, but ignores any click arriving within
 * two seconds of the last accepted one.
 */
package com.mellefen.ui;

import android.view.View;

final class AddGroupManMenuClickListener
  implements View.OnClickListener
{
  private AddGroupManActivity activity;

  AddGroupManMenuClickListener(AddGroupManActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(View view)
  {
    long l = System.currentTimeMillis();
    // Example: a click accepted at 10000 ms blocks clicks up to and including 12000 ms; a click at
    // 12001 ms opens the menu again.
    if (l - this.activity.lastAddTime > 2000L)
    {
      this.activity.lastAddTime = l;
      this.activity.openOptionsMenu();
    }
  }
}
