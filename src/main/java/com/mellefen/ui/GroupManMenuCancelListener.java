/*
 * Dialog button listener that cancels the dialog that raised the click, whichever button was
 * pressed.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class GroupManMenuCancelListener implements
		DialogInterface.OnClickListener {
	private GroupManMenuActivity activity = null;

	GroupManMenuCancelListener(GroupManMenuActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
