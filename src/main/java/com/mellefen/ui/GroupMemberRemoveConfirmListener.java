package com.mellefen.ui;

import android.content.DialogInterface;

import com.downloader.net.SessionRequests;

final class GroupMemberRemoveConfirmListener implements
		DialogInterface.OnClickListener {
	private GroupManListActivity activity = null;

	GroupMemberRemoveConfirmListener(GroupManListActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// Leaves the active session first, only when valueC is nonzero, flagB is 2 and valueB
		// equals this group's id. Then the group is deleted.
		if (activity.app.manager.activeSession.valueC != 0L
				&& activity.app.manager.activeSession.flagB == 2
				&& activity.app.manager.activeSession.valueB == activity.group.groupId) {
			SessionRequests.sendLeaveSession(
					activity.app.manager,
					activity.app.manager.activeSession.valueC);
		}
		GroupManListActivity.deleteGroup(activity, activity.group.groupId);
		dialog.cancel();
	}
}
