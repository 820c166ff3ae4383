package com.mellefen.ui;

import android.content.DialogInterface;

final class DialogCancelListener2
  implements DialogInterface.OnClickListener
{
  DialogCancelListener2(RegisterInfoSubmitListener paramRegisterInfoSubmitListener)
  {
    this.controller = paramRegisterInfoSubmitListener;
  }

  /**
   * Only closes the dialog; the submit listener it was built with is not called.
   */
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.cancel();
  }

  private RegisterInfoSubmitListener controller;
}
