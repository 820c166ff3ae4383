/*
 * On confirm, calls the activity's sendWakeupSms with the shown group's id, shows a request-sent
 * toast and cancels the dialog.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class GroupManWakeListener implements DialogInterface.OnClickListener {
    private GroupManListActivity activity;

    GroupManWakeListener(GroupManListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        GroupManListActivity.sendWakeupSms(this.activity, this.activity.group.groupId);
        AppState.showToast("唤醒请求已发送");
        dialog.cancel();
    }
}
