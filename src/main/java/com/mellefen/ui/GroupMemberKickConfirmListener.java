package com.mellefen.ui;

import android.content.DialogInterface;

final class GroupMemberKickConfirmListener implements
		DialogInterface.OnClickListener {
	private GroupManListActivity activity = null;

	GroupMemberKickConfirmListener(GroupManListActivity activity) {
		this.activity = activity;
	}

	/**
	 * Leaves the group (ExitGroupRequest for group.groupId), then closes the dialog.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		GroupManListActivity.exitGroup(activity, activity.group.groupId);
		dialog.cancel();
	}
}
