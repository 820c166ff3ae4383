/*
 * Dialog handler that cancels the dialog and then refreshes the talk session screen; no session
 * request is sent.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class TalkSessionCancelAndReturnListener
  implements DialogInterface.OnClickListener
{
  private TalkSessionActivity activity;

  TalkSessionCancelAndReturnListener(TalkSessionActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
    this.activity.onRefresh();
  }
}
