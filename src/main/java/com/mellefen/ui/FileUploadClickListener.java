/*
 * Starts the upload of the selected transfer item when it is idle, with at most two sends queued
 * at once. It then refreshes counts and closes the dialog.
 */
package com.mellefen.ui;

import android.view.View;

final class FileUploadClickListener
  implements View.OnClickListener
{
  private FileTransportManageActivity activity;

  FileUploadClickListener(FileTransportManageActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(View view)
  {
    // Only items with flag 0 whose state is neither 1 nor 4 qualify. State 1 is set before
    // queueing and drops to 2 if queueSendTask refuses the task.
    if ((this.activity.currentItem.state != 4) && (this.activity.currentItem.flag == 0) && (this.activity.currentItem.state != 1))
    {
      if (this.activity.app.manager.sendQueue.size() < 2)
      {
        this.activity.currentItem.paused = false;
        this.activity.currentItem.state = 1;
        if (!this.activity.app.manager.queueSendTask(this.activity.currentItem.index, this.activity.currentItem.fileName))
          this.activity.currentItem.state = 2;
      }
      else
      {
        AppState.showToast("同时上传文件过多，不能上传．");
      }
      this.activity.refreshCount();
    }
    else
    {
      AppState.showToast("无效操作");
    }
    this.activity.dialog.cancel();
  }
}
