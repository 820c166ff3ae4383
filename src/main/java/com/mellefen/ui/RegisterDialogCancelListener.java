package com.mellefen.ui;

import android.content.DialogInterface;

final class RegisterDialogCancelListener
  implements DialogInterface.OnClickListener
{
  RegisterDialogCancelListener(RegisterInfoActivity paramRegisterInfo)
  {
    this.activity = paramRegisterInfo;
  }

  /**
   * Cancel only closes the dialog and changes no registration fields.
   */
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.cancel();
  }

  private RegisterInfoActivity activity;
}
