/*
 * Dialog button handler for the registration screen that only cancels the dialog, whatever button
 * index it receives.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class RegisterDialogCancelListener
  implements DialogInterface.OnClickListener
{
  RegisterDialogCancelListener(RegisterInfoActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
  }

  private RegisterInfoActivity activity;
}
