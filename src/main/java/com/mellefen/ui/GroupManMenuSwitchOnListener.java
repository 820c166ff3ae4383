/*
 * Dialog button that passes true to setShowing for this dialog and then cancels it.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class GroupManMenuSwitchOnListener implements
		DialogInterface.OnClickListener {
	private GroupManMenuActivity activity = null;

	GroupManMenuSwitchOnListener(GroupManMenuActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		GroupManMenuActivity.setShowing(dialog, true);
		dialog.cancel();
	}
}
