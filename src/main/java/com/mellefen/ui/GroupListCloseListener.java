package com.mellefen.ui;

import android.content.DialogInterface;

final class GroupListCloseListener
  implements DialogInterface.OnClickListener
{
  private GroupListActivity activity;

  GroupListCloseListener(GroupListActivity paramGroupListActivity)
  {
    this.activity = paramGroupListActivity;
  }

  /**
   * Only cancels the dialog. The group list is left unchanged.
   */
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.cancel();
  }
}
