/*
 * Click handler for the file transfer screen that tries to start the current item's transfer and
 * always closes the activity's dialog at the end. An item whose flag is not 1 only gets an
 * invalid-operation toast. A flag-1 item is unpaused, then checked in this order: its state, the
 * global count of active sends, and any open connection. Only then does startTransfer run.
 */
package com.mellefen.ui;

import android.view.View;

final class FileTransportClickListener implements View.OnClickListener
{
    private FileTransportManageActivity activity;
    
      FileTransportClickListener(final FileTransportManageActivity activitySource) {
        this.activity = activitySource;
    }
    
    @Override
    public final void onClick(final View view) {
        if (activity.currentItem.flag == 1) {
            activity.currentItem.paused = false;
            if (activity.currentItem.state == 4) {
                AppState.showToast("文件已下载完");
            }
            else if (activity.currentItem.state == 1) {
                AppState.showToast("文件已下载");
            }
            else if (activity.currentItem.state == 5) {
                AppState.showToast("程序正忙，稍后处理.");
            }
            else if (AppState.activeSendCount >= 2) {
                AppState.showToast("同时下载文件过多，不能下载．");
            }
            else if (activity.currentItem.connection == null) {
                // A result of -1 from startTransfer is reported as a missing or unreadable storage
                // card.
                if (activity.currentItem.startTransfer(activity.app.manager) == -1) {
                    AppState.showToast("没有存储卡，或读写存储卡出问题");
                }
            }
            else {
                AppState.showToast("程序正忙，稍后处理.");
            }
            // The activity's count is refreshed for every flag-1 item, whether or not a transfer
            // started.
            activity.refreshCount();
        }
        else {
            AppState.showToast("无效操作");
        }
        activity.dialog.cancel();
    }
}
