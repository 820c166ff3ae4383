package com.mellefen.ui;

import android.widget.TabHost;

final class TalkTabChangeListener
  implements TabHost.OnTabChangeListener
{
  private TalkActivity activity;

  TalkTabChangeListener(TalkActivity activity)
  {
    this.activity = activity;
  }

  /**
   * Refreshes whatever activity AppState currently holds. That activity must implement
   * MessageCallback, or the cast throws.
   */
  public final void onTabChanged(String tabId)
  {
    ((MessageCallback)AppState.currentActivity).onRefresh();
  }
}
