/*
 * Dialog button handler for the talk log screen that cancels the dialog for any button index and
 * does nothing else.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class TalkLogListDismissListener implements DialogInterface.OnClickListener
{
	TalkLogListDismissListener(TalkLogListActivity activity)
	{
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}

  private TalkLogListActivity activity;
}
