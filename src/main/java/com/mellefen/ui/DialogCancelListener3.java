/*
 * Dialog button handler that only cancels the dialog and does not consult the stored
 * LinkManForMul.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class DialogCancelListener3
  implements DialogInterface.OnClickListener
{
  private LinkManForMul activity;

  DialogCancelListener3(LinkManForMul activity)
  {
    this.activity=activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
  }
}
