package com.mellefen.ui;

import android.view.View;

final class TalkLogInfoMenuClickListener
  implements View.OnClickListener
{
  private TalkLogInfoActivity activity;

  TalkLogInfoMenuClickListener(TalkLogInfoActivity paramTalkLogInfoActivity)
  {
    this.activity = paramTalkLogInfoActivity;
  }

  /**
   * Lets an on-screen view open the activity's options menu, as the menu key would.
   */
  public final void onClick(View paramView)
  {
    this.activity.openOptionsMenu();
  }
}
