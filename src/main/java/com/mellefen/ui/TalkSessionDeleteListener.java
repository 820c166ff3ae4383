package com.mellefen.ui;

import android.content.DialogInterface;
import com.downloader.net.SessionRequests;

final class TalkSessionDeleteListener
  implements DialogInterface.OnClickListener
{
  private TalkSessionActivity activity;

  TalkSessionDeleteListener(TalkSessionActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    // The leave request uses the active session id, so it goes out before resetSession. The call
    // for this conversation starts afterwards.
    SessionRequests.sendLeaveSession(TalkSessionActivity.app.manager, TalkSessionActivity.app.manager.activeSession.valueC);
    TalkSessionActivity.app.manager.resetSession();
    this.activity.startCall();
    dialog.cancel();
  }
}
