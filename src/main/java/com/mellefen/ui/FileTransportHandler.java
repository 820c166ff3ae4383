/*
 * Looper-bound handler for FileTransportManageActivity. What 1 either refreshes the count (arg1
 * 9962) or hands the message to the manager and refreshes the list, then reopens dialog 21 while a
 * pending login item exists. What 2 shows a dialog built from the message unless the pending count
 * holds it back.
 */
package com.mellefen.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class FileTransportHandler extends Handler
{
  private FileTransportManageActivity activity;

  public FileTransportHandler(FileTransportManageActivity fileTransportManageActivity, Looper looper)
  {
    super(looper);
    this.activity = fileTransportManageActivity;
  }

  public final void handleMessage(Message message)
  {
    switch(message.what){
        default:
            return;
        case 2:
            // Dialog 21 is shown instead when pendingCount is nonzero and no pending item sits at
            // index 0. Otherwise, arg1 21 keeps the pending state and any other arg1 clears it
            // before the dialog.
            if(DialogFactory.pendingCount != 0 && (LoginActivity.pendingItem == null || LoginActivity.pendingItem.index != 0))
            {
                AppState.currentActivity.showDialog(21);
                return;
            }
            if(message.arg1 == 21)
                DialogFactory.showDialogFromMessage(activity.app.manager, message, "group_list");
            else
            {
                LoginActivity.pendingItem = null;
                DialogFactory.pendingCount = 0;
                DialogFactory.showDialogFromMessage(activity.app.manager, message, "group_list");
            }
            return;
        case 1:
            if(message.arg1 == 9962){
                this.activity.refreshCount();
            }else{
                activity.app.manager.dispatchMessage(message);
                activity.onRefresh();
            }
            if(LoginActivity.pendingItem == null || LoginActivity.pendingItem.index == -1)
                return;
            AppState.currentActivity.showDialog(21);
            return;
    }
  }
}
