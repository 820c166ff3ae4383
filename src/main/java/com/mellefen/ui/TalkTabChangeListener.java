package com.mellefen.ui;

import android.widget.TabHost;

final class TalkTabChangeListener
  implements TabHost.OnTabChangeListener
{
  private TalkActivity activity;

  TalkTabChangeListener(TalkActivity paramTalkActivity)
  {
    this.activity = paramTalkActivity;
  }

  /**
   * Refreshes whatever activity AppState currently holds. That activity must implement
   * MessageCallback, or the cast throws.
   */
  public final void onTabChanged(String paramString)
  {
    ((MessageCallback)AppState.currentActivity).onRefresh();
  }
}
