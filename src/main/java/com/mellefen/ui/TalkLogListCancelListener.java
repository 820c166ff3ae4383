/*
 * Dialog button handler for the talk log screen that only cancels the dialog, whatever button
 * index it receives.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class TalkLogListCancelListener
  implements DialogInterface.OnClickListener
{
  TalkLogListCancelListener(TalkLogListActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
	  dialog.cancel();
  }

  private TalkLogListActivity activity;
}
