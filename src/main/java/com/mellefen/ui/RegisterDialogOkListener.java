package com.mellefen.ui;

import android.content.DialogInterface;

final class RegisterDialogOkListener
  implements DialogInterface.OnClickListener
{
  RegisterDialogOkListener(RegisterInfoActivity paramRegisterInfo)
  {
    this.activity = paramRegisterInfo;
  }

  /**
   * The OK button passes control to the activity's onConnected.
   */
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
	  this.activity.onConnected();
  }

  private RegisterInfoActivity activity;
}
