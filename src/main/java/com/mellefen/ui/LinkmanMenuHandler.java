/*
 * Handles results on the given looper for a contact menu screen. Every message first calls
 * cancelPending on the activity. Kind 1 then branches on arg1 as a reply code, where arg2 of 0
 * means success. Kind 2 shows a dialog from the message, and kind 4 reports a failed session
 * creation. Reply codes not listed go to the shared manager and then trigger onRefresh.
 */
package com.mellefen.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.velvozo.protocol.ChatManager;
import com.velvozo.protocol.UserInfo;
import com.velvozo.protocol.IdReply;
import com.velvozo.protocol.MessageUtils;
import com.velvozo.protocol.PacketWithStatus;
import com.velvozo.protocol.RelationUserInfoResponse;
import com.velvozo.protocol.ResultResponse;
import com.velvozo.protocol.TimedEvent;
import com.velvozo.protocol.TimedResult;

final class LinkmanMenuHandler extends Handler {
	private LinkmanMenuActivity activity;

	public LinkmanMenuHandler(LinkmanMenuActivity linkmanActivity, Looper looper) {
		super(looper);
		activity = linkmanActivity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Called before the switch, so it runs even for message kinds that are otherwise ignored.
		activity.cancelPending();

		switch (msg.what) {

		case 1:
			if (msg.arg1 == 9099) {
				// On success the contact is removed through ChatUtils and the screen goes through
				// onConnected; on failure only an error string is shown.
				if (msg.arg2 == 0) // 删除联系人成功
				{
					ResultResponse response = (ResultResponse) msg.obj;
					ChatUtils.removeContact(activity.app.manager, response.value);
					AppState.showToast("删除联系人成功");
					activity.onConnected();
				} else {
					AppState.showToast(activity.app.getResources().getString(R.string.del_linkman_err));
				}
			} else if (msg.arg1 == 9112) {
				if (msg.arg2 == 0) { // 修改联系人姓名成功
					TimedResult result = (TimedResult) msg.obj;
					// The reply's timestamp, turned into a string, is the key looked up among
					// contacts. The note is saved only when a match exists, but onConnected runs
					// either way.
					UserInfo user = AppState.findContact(String.valueOf(result.timestamp));
					if (user != null)
						AppState.pttData.saveUserNote(user.userId, activity.linkmanName);
					activity.onConnected();
				} else {
					AppState.showToast(activity.app.getResources().getString(R.string.mod_linkman_name_err));
				}
			} else if (msg.arg1 == 9114) {
				IdReply reply = (IdReply) msg.obj;
				// Compares the deleted id with the contact at activity.index in historyList. Only
				// when it is the contact this menu shows is the user told and the message passed
				// on; otherwise the contact is just removed.
				if (((RelationUserInfoResponse) activity.app.manager.historyList.get(activity.index)).userId == reply.id) {
					String text = "“" + ((RelationUserInfoResponse) activity.app.manager.historyList.get(activity.index)).user.getDisplayName() + "”已被删除";
					ChatUtils.removeContact(activity.app.manager, reply.id);
					AppState.showToast(text);
					activity.app.manager.dispatchMessage(msg);
					activity.onConnected();
				} else {
					ChatUtils.removeContact(activity.app.manager, reply.id);
				}
			} else if (msg.arg1 == 9099) {
				ResultResponse response = (ResultResponse) msg.obj;
				if (((RelationUserInfoResponse) activity.app.manager.historyList.get(activity.index)).userId == response.value)
				{
					String text = "“" + ((RelationUserInfoResponse) activity.app.manager.historyList.get(activity.index)).user.getDisplayName() + "”已被删除";
					ChatUtils.removeContact(activity.app.manager, response.value);
					AppState.showToast(text);
					activity.onConnected();
				} else {
					ChatUtils.removeContact(activity.app.manager, response.value);
				}
			} else if (msg.arg1 == 9018) {
				PacketWithStatus packet = (PacketWithStatus) msg.obj;
				if (msg.arg2 == 0) {
					TimedEvent event = new TimedEvent();
					// Both calls pass the same values except the last: 0 when the selected
					// contact's userId is nonzero, 1 when it is 0.
					if (((RelationUserInfoResponse) activity.app.manager.historyList.get(activity.index)).userId != 0) {
						event.setup((byte) 1, (byte) 1,
								activity.app.manager.userSession.contact.userId,
								((RelationUserInfoResponse) activity.app.manager.historyList.get(activity.index)).userId,
								packet.value, (byte) 0);
					} else {
						event.setup((byte) 1, (byte) 1,
								activity.app.manager.userSession.contact.userId,
								((RelationUserInfoResponse) activity.app.manager.historyList.get(activity.index)).userId,
								packet.value, (byte) 1);
					}

					// Enters the session from the current activity, passing the linkman_list
					// screen name.
					activity.app.manager.enterSession(AppState.currentActivity, event, "linkman_list");
				} else
					AppState.showToast(MessageUtils.getErrorText(msg.arg2));
			} else if (msg.arg1 == 9271) {
				// Shows a not-found toast when there is no note editor or no stored note.
				// Otherwise it fills the editor with the contact's display name and puts the
				// cursor at its end.
				if (activity.noteEdit == null
						|| ChatManager.getUserNote(((RelationUserInfoResponse) activity.app.manager.historyList.get(activity.index)).userId) == null) {
					AppState.showToast("未找到用户备注");
				} else {
					activity.noteEdit.setText(((RelationUserInfoResponse) activity.app.manager.historyList.get(activity.index)).user
						.getDisplayName());
					activity.noteEdit.setSelection(((RelationUserInfoResponse) activity.app.manager.historyList.get(activity.index)).user
					  .getDisplayName().length());
					AppState.showToast("备注已更新");
				}
			} else {
				activity.app.manager.dispatchMessage(msg);
				activity.onRefresh();
			}

			break;

		case 2:
			DialogFactory.showDialogFromMessage(activity.app.manager, msg, "linkman_list");
			break;

		case 4:
			// Only the string "1" in obj leads to the error toast; any other string is ignored.
			if (((String) msg.obj).equals("1")) // 创建会议失败
				AppState.showToast(activity.app.getResources().getString(R.string.create_session_err));
			break;
		}
	}
}
