package com.mellefen.ui;

import android.content.DialogInterface;
import com.downloader.net.SessionRequests;

final class TalkSessionDeleteAndReturnListener
  implements DialogInterface.OnClickListener
{
  private TalkSessionActivity activity;

  TalkSessionDeleteAndReturnListener(TalkSessionActivity paramTalkSessionActivity)
  {
    this.activity = paramTalkSessionActivity;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // Same leave-then-reset order, but the dialog closes before the view refresh and messages are
    // kept.
    SessionRequests.sendLeaveSession(TalkSessionActivity.app.manager, TalkSessionActivity.app.manager.activeSession.valueC);
    TalkSessionActivity.app.manager.resetSession();
    paramDialogInterface.cancel();
    this.activity.onRefresh();
  }
}
