/*
 * Dialog button handler that cancels the dialog it belongs to, for whichever button index it
 * receives.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class DialogCancelListener2
  implements DialogInterface.OnClickListener
{
  DialogCancelListener2(RegisterInfoSubmitListener listener)
  {
    this.controller = listener;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
  }

  private RegisterInfoSubmitListener controller;
}
