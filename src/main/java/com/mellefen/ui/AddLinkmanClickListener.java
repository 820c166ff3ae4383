/*
 * Handles the confirm button of the add-contact dialog by passing the typed user id and remark to
 * the list activity's addLinkman, then mapping the result code it returns to a toast.
 */
package com.mellefen.ui;

import android.content.DialogInterface;
import android.widget.EditText;

final class AddLinkmanClickListener implements DialogInterface.OnClickListener {
	private final EditText userId;
	private final EditText remark;
	private LinkmanListActivity activity;

	AddLinkmanClickListener(LinkmanListActivity activity, EditText e1, EditText e2) {
		this.activity = activity;
		userId = e1;
		remark = e2;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// A result of 1 means the request was sent and -2 means the remark was too long; any other
		// code shows the prompt asking for a contact id. The dialog is cancelled in every branch.
		int good = this.activity.addLinkman(userId.getText().toString(),
				remark.getText().toString());
		if (good == 1) {
			AppState.showToast("请求已发送");
			dialog.cancel();
		} else if (good == -2) {
			AppState.showToast("备注信息过长");
			dialog.cancel();
		} else {
			AppState.showToast("请输入联系人ID");
			dialog.cancel();
		}
	}
}
