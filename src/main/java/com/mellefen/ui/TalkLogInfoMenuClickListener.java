/*
 * Opens the talk log info activity's options menu on every click, with no repeat-click guard.
 */
package com.mellefen.ui;

import android.view.View;

final class TalkLogInfoMenuClickListener
  implements View.OnClickListener
{
  private TalkLogInfoActivity activity;

  TalkLogInfoMenuClickListener(TalkLogInfoActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(View view)
  {
    this.activity.openOptionsMenu();
  }
}
