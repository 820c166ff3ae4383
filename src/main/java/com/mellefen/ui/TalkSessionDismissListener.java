/*
 * Dialog button handler whose only effect is to cancel the dialog, leaving the talk session as it
 * was.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class TalkSessionDismissListener
  implements DialogInterface.OnClickListener
{
  private TalkSessionActivity activity;

  TalkSessionDismissListener(TalkSessionActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
  }
}
