/*
 * Dialog button handler that cancels the dialog and changes nothing else in the talk session.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class TalkSessionCancelListener
  implements DialogInterface.OnClickListener
{
  private TalkSessionActivity activity;

  TalkSessionCancelListener(TalkSessionActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
  }
}
