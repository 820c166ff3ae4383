package com.mellefen.ui;

import android.content.DialogInterface;

/**
 * Confirm button: removes the linkman from the group (DelUserInGroup request), then cancels the dialog.
 */
final class GroupManMenuConfirmListener implements DialogInterface.OnClickListener {
    private GroupManMenuActivity activity;

    GroupManMenuConfirmListener(GroupManMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface i, int button) {
        GroupManMenuActivity.doDelUserInGroup(this.activity, this.activity.group.groupId, this.activity.linkman.userId);
        i.cancel();
    }
}
