package com.mellefen.ui;

import android.content.DialogInterface;

final class GroupMemberKickConfirmListener implements
		DialogInterface.OnClickListener {
	private GroupManListActivity activity = null;

	GroupMemberKickConfirmListener(GroupManListActivity activity) {
		this.activity = activity;
	}

	/**
	 * Kicks the member whose id is group.userId, then closes the dialog.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		activity.kickMember(activity.group.userId);
		dialog.cancel();
	}
}
