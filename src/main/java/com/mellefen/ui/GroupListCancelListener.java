package com.mellefen.ui;

import android.content.DialogInterface;

final class GroupListCancelListener
  implements DialogInterface.OnClickListener
{
  private GroupListActivity activity;

  GroupListCancelListener(GroupListActivity paramGroupListActivity)
  {
    this.activity = paramGroupListActivity;
  }

  /**
   * Only cancels the dialog. No group state is changed.
   */
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.cancel();
  }
}
