/*
 * Leaves the current active session from the contact menu: sends the leave request, refreshes the
 * menu, resets the session, then closes the dialog.
 */
package com.mellefen.ui;

import android.content.DialogInterface;
import com.downloader.net.SessionRequests;

final class ContactMenuDeleteListener
  implements DialogInterface.OnClickListener
{
  private ContactMenuActivity activity;

  ContactMenuDeleteListener(ContactMenuActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    // The session id is read here, before resetSession runs further down.
    SessionRequests.sendLeaveSession(this.activity.app.manager, this.activity.app.manager.activeSession.valueC);
    this.activity.refreshView();
    this.activity.app.manager.resetSession();
    dialog.cancel();
  }
}
