/*
 * Handler that runs on the looper it is given and processes file send screen messages. After each
 * message it checks whether onConnected should be called.
 */
package com.mellefen.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class FileSendHandler extends Handler
{
  private FileSendActivity activity;

  public FileSendHandler(FileSendActivity activity, Looper looper)
  {
    super(looper);
    this.activity = activity;
  }

  public final void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    // The manager handles the message first, so onRefresh shows its result; dialog 21 then appears
    // if LoginActivity.pendingItem is set with an index other than -1.
    case 1:
      this.activity.pocApp.manager.dispatchMessage(msg);
      this.activity.onRefresh();
      if ((LoginActivity.pendingItem != null) && (LoginActivity.pendingItem.index != -1))
        AppState.currentActivity.showDialog(21);
      break;
    case 2:
      if ((LoginActivity.pendingItem != null) && (LoginActivity.pendingItem.index != -1))
      {
        AppState.currentActivity.showDialog(21);
        break;
      }
      // Without such a pending item, the message itself becomes a dialog for "group_list".
      DialogFactory.showDialogFromMessage(this.activity.pocApp.manager, msg, "group_list");
      break;
    default:
      break;
    }
    // This check runs for every message, including unknown codes.
    if ((this.activity.actionType == 3L) && (this.activity.pocApp.manager.activeSession.valueC == 0L))
      this.activity.onConnected();
  }
}
