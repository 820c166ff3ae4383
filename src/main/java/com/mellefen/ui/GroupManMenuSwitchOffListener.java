/*
 * Dialog button that passes false to setShowing for this dialog, then sends a user relation
 * request for the menu's contact id without cancelling the dialog.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

import com.downloader.net.SessionRequests;

final class GroupManMenuSwitchOffListener implements
		DialogInterface.OnClickListener {
	private GroupManMenuActivity activity = null;

	GroupManMenuSwitchOffListener(GroupManMenuActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		GroupManMenuActivity.setShowing(dialog, false);
		SessionRequests.sendGetUserRelationById(
				activity.app.manager, activity.linkman.userId);
	}
}
