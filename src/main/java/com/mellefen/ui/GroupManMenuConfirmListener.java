package com.mellefen.ui;

import android.content.DialogInterface;

/**
 * Confirm button: adds the linkman's user id to the group's, then cancels the dialog.
 */
final class GroupManMenuConfirmListener implements DialogInterface.OnClickListener {
    private GroupManMenuActivity activity;

    GroupManMenuConfirmListener(GroupManMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface i, int button) {
        this.activity.addLinkman(this.activity.group.userId, this.activity.linkman.userId);
        i.cancel();
    }
}
