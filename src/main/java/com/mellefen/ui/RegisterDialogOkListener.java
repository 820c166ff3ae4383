/*
 * Dialog button handler that calls the registration activity's onConnected and does not close the
 * dialog itself.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class RegisterDialogOkListener
  implements DialogInterface.OnClickListener
{
  RegisterDialogOkListener(RegisterInfoActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
	  this.activity.onConnected();
  }

  private RegisterInfoActivity activity;
}
