/*
 * Handler for TalkActivity messages. What 1 goes straight to the manager with no activity refresh,
 * what 2 shows a dialog under "group_list", and other codes are dropped.
 */
package com.mellefen.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class TalkHandler extends Handler
{
  private TalkActivity activity;

  public TalkHandler(TalkActivity talkActivity, Looper looper)
  {
    super(looper);
    this.activity = talkActivity;
  }

  public final void handleMessage(Message message)
  {
    switch(message.what){
      default:
          return;
      case 1:
          activity.app.manager.dispatchMessage(message);
          return;
      case 2:
         DialogFactory.showDialogFromMessage(this.activity.app.manager, message, "group_list");
    }
  }
}
