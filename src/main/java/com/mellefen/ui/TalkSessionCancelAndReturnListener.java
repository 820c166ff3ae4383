package com.mellefen.ui;

import android.content.DialogInterface;

final class TalkSessionCancelAndReturnListener
  implements DialogInterface.OnClickListener
{
  private TalkSessionActivity activity;

  TalkSessionCancelAndReturnListener(TalkSessionActivity paramTalkSessionActivity)
  {
    this.activity = paramTalkSessionActivity;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // Closes the dialog first, then refreshes the talk session view.
    paramDialogInterface.cancel();
    this.activity.onRefresh();
  }
}
