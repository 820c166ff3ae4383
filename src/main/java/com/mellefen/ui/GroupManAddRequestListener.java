/*
 * Dialog button that passes the menu screen's name text and this dialog's input to addLinkman,
 * toasts the result and closes the dialog.
 */
package com.mellefen.ui;

import android.content.DialogInterface;
import android.widget.EditText;

final class GroupManAddRequestListener implements
		DialogInterface.OnClickListener {
	private final EditText input;
	private GroupManMenuActivity activity = null;

	GroupManAddRequestListener(GroupManMenuActivity activity, EditText editText) {
		this.activity = activity;
		this.input = editText;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// A false result is toasted as an empty contact id, and both branches cancel the dialog.
		if (activity.addLinkman(activity.nameEdit.getText()
				.toString(), input.getText().toString())) {
			AppState.showToast("请求已发送");
			dialog.cancel();
		} else {
			AppState.showToast("联系人id长度不能为0");
			dialog.cancel();
		}
	}
}
