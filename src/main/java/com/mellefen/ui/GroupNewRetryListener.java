/*
 * Dialog button handler that closes the manager's connections, opens the login screen from the
 * current activity, and only then cancels the dialog.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class GroupNewRetryListener
  implements DialogInterface.OnClickListener
{
  private GroupNewActivity activity;

  GroupNewRetryListener(GroupNewActivity activity)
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
