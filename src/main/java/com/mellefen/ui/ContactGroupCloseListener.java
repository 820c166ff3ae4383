package com.mellefen.ui;

import android.content.DialogInterface;

final class ContactGroupCloseListener
  implements DialogInterface.OnClickListener
{
  private ContactGroupListActivity activity;

  ContactGroupCloseListener(ContactGroupListActivity paramContactGroupListActivity)
  {
    this.activity = paramContactGroupListActivity;
  }

  /**
   * Only cancels the dialog. The contact group list is left unchanged.
   */
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.cancel();
  }
}
