/*
 * Dialog button handler that sends a leave request for the active session's id, calls
 * requestSession, resets the manager's session, then cancels the dialog. The id is read before
 * resetSession runs.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

import com.downloader.net.SessionRequests;

final class GroupManLeaveListener
  implements DialogInterface.OnClickListener
{
  private GroupManMenuActivity activity;

  GroupManLeaveListener(GroupManMenuActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    long sessionId = this.activity.app.manager.activeSession.valueC;
    SessionRequests.sendLeaveSession(this.activity.app.manager, sessionId);
    this.activity.requestSession();
    this.activity.app.manager.resetSession();
    dialog.cancel();
  }
}
