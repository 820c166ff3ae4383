/*
 * Runs on the given looper and reacts to results for the contact menu screen. Each message first
 * hides the progress indicator, then msg.what picks the action: 2 shows a dialog, 1 starts a
 * session or refreshes the view, and 4 reports a failed session.
 */
package com.mellefen.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velvozo.protocol.MessageUtils;
import com.velvozo.protocol.PacketWithStatus;
import com.velvozo.protocol.ResultInfo;
import com.velvozo.protocol.TimedEvent;

final class ContactMenuHandler extends Handler {
	private ContactMenuActivity activity;

	public ContactMenuHandler(ContactMenuActivity activity, Looper looper) {
		super(looper);
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		activity.dismissProgress();
		switch (msg.what) {
		case 2:
			DialogFactory.showDialogFromMessage(activity.app.manager,
					msg, "linkman_list");
			break;
		case 1:
			if (msg.arg1 == 9018) {
				PacketWithStatus cmd = (PacketWithStatus) msg.obj;
				if (msg.arg2 == 0) {
					TimedEvent timer = new TimedEvent();
					// On status 0, the peer id is the selected pending record's description parsed
					// as a long, so a non-numeric description throws NumberFormatException here.
					timer.setup((byte) 1, (byte) 1,
							activity.app.manager.userSession.contact.userId,
							Long.parseLong(((ResultInfo) activity.app.manager.pendingRecords
									.get(activity.selectedIndex)).description),
							cmd.value, (byte) 0);
					activity.app.manager.enterSession(
							AppState.currentActivity, timer, "contact_list");
				} else {
					// A nonzero status is turned into error text and toasted.
					String err = MessageUtils.getErrorText(msg.arg2);
					AppState.showToast(err);
				}
			} else {
				activity.app.manager.dispatchMessage(msg);
				activity.refreshView();
			}
			break;
		case 4:// 创建会话结果
			String str = (String) msg.obj;
			if (str.equals("1")) {
				AppState.showToast(activity.app.getResources().getString(
						R.string.create_session_err));
			}
			break;
		default:
			break;
		}
	}
}
