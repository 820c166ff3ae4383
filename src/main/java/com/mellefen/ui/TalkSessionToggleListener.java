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
    if (SessionController.sessionState == 0)
      SessionController.sessionState = 1;
    else
      SessionController.sessionState = 0;
    paramDialogInterface.cancel();
  }
}
