/*
 * Logs out from the group list: closes the manager's connections, opens the login screen from
 * AppState's current activity, then cancels the dialog.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class GroupListLogoutListener
  implements DialogInterface.OnClickListener
{
  private GroupListActivity activity;

  GroupListLogoutListener(GroupListActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    this.activity.app.manager.closeConnections();
    this.activity.app.manager.openActivity(AppState.currentActivity, "login");
    dialog.cancel();
  }
}
