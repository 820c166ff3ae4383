package com.mellefen.ui;

import android.content.DialogInterface;

final class GroupListDismissListener
  implements DialogInterface.OnClickListener
{
  private GroupListActivity activity;

  GroupListDismissListener(GroupListActivity paramGroupListActivity)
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
