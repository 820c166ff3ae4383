package com.mellefen.ui;

import android.content.DialogInterface;

final class TalkSessionToggleListener
  implements DialogInterface.OnClickListener
{
  private TalkSessionActivity activity;

  TalkSessionToggleListener(TalkSessionActivity paramTalkSessionActivity)
  {
    this.activity = paramTalkSessionActivity;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // Flips sessionState between 0 and 1; any value other than 0 becomes 0.
    if (AppState.sessionState == 0)
      AppState.sessionState = 1;
    else
      AppState.sessionState = 0;
    paramDialogInterface.cancel();
  }
}
