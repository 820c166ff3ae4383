/*
 * Dialog button handler that just cancels the dialog; talk session state is not touched.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class TalkSessionIgnoreListener
  implements DialogInterface.OnClickListener
{
  private TalkSessionActivity activity;

  TalkSessionIgnoreListener(TalkSessionActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
  }
}
