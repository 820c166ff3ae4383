/*
 * Leaves the active talk session: sends the leave request, resets the session, closes the dialog
 * and refreshes the screen.
 */
package com.mellefen.ui;

import android.content.DialogInterface;
import com.downloader.net.SessionRequests;

final class TalkSessionDeleteAndReturnListener
  implements DialogInterface.OnClickListener
{
  private TalkSessionActivity activity;

  TalkSessionDeleteAndReturnListener(TalkSessionActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    // Uses the static app reference; the session id is read before resetSession runs.
    SessionRequests.sendLeaveSession(TalkSessionActivity.app.manager, TalkSessionActivity.app.manager.activeSession.valueC);
    TalkSessionActivity.app.manager.resetSession();
    dialog.cancel();
    this.activity.onRefresh();
  }
}
