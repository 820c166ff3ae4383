package com.mellefen.ui;

import android.content.DialogInterface;

/**
 * Dialog button that only cancels the dialog; the clicked index is ignored.
 */
final class TalkSessionCancelListener
  implements DialogInterface.OnClickListener
{
  private TalkSessionActivity activity;

  TalkSessionCancelListener(TalkSessionActivity paramTalkSessionActivity)
  {
    this.activity = paramTalkSessionActivity;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.cancel();
  }
}
