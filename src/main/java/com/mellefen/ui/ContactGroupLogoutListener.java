package com.mellefen.ui;

import android.content.DialogInterface;

final class ContactGroupLogoutListener
  implements DialogInterface.OnClickListener
{
  private ContactGroupListActivity activity;

  ContactGroupLogoutListener(ContactGroupListActivity paramContactGroupListActivity)
  {
    this.activity = paramContactGroupListActivity;
  }

  /**
   * Order: close connections, then open login from the current activity, then cancel the dialog.
   */
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.activity.app.manager.closeConnections();
    this.activity.app.manager.openActivity(AppState.currentActivity, "login");
    paramDialogInterface.cancel();
  }
}
