/*
 * Opens the activity's dialog number 12 on every click; the dialog's content is decided by the
 * activity.
 */
package com.mellefen.ui;

import android.view.View;

final class FileTransportDialogListener
  implements View.OnClickListener
{
  private FileTransportManageActivity activity;

  FileTransportDialogListener(FileTransportManageActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(View view)
  {
    this.activity.showDialog(12);
  }
}
