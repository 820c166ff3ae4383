/*
 * Open action for the selected file-transfer item. It checks currentItem's state and flag, then
 * opens the path as a file or image URI or shows dialog 109. The activity's dialog is cancelled on
 * every path.
 */
package com.mellefen.ui;

import android.view.View;

final class FileTransportActionClickListener
  implements View.OnClickListener
{
  private FileTransportManageActivity activity;

  FileTransportActionClickListener(FileTransportManageActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(View view)
  {
    // The action is allowed when state is 4 or flag is 0. For example, state 2 with flag 1 only
    // gets the invalid-operation toast.
    if ((this.activity.currentItem.state != 4) && (this.activity.currentItem.flag != 0))
    {
      AppState.showToast("无效操作");
    }
    else
    {
      // kind 4 (not a picture) opens dialog 109 instead; direction 1 or a nonzero retry opens the
      // path as a file, otherwise as a URI.
      if (this.activity.currentItem.kind != 4)
      {
        if (this.activity.currentItem.flag == 1)
        {
          PocApp.viewFile(AppState.currentActivity, this.activity.currentItem.path);
        }
        else if (this.activity.currentItem.retryStep == 0)
        {
          PocApp.viewImageUri(AppState.currentActivity, this.activity.currentItem.path);
        }
        else
        {
          PocApp.viewFile(AppState.currentActivity, this.activity.currentItem.path);
        }
      }
      else
      {
        this.activity.showDialog(109);
      }
    }
    this.activity.dialog.cancel();
  }
}
