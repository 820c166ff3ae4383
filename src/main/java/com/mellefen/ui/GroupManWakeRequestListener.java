/*
 * Dialog button that asks the manager to send a wake-up SMS to the shown contact, toasts that the
 * request went out and cancels the dialog.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class GroupManWakeRequestListener implements
		DialogInterface.OnClickListener {
	private GroupManMenuActivity activity = null;

	GroupManWakeRequestListener(GroupManMenuActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		this.activity.app.manager.sendWakeupSms(this.activity.linkman.userId);
		AppState.showToast("唤醒请求已发送");
		dialog.cancel();
	}
}
