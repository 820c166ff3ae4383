/*
 * Dialog button handler that only cancels the dialog, with no other effect on the talk session.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class TalkSessionSkipListener
  implements DialogInterface.OnClickListener
{
  private TalkSessionActivity activity;

  TalkSessionSkipListener(TalkSessionActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
  }
}
