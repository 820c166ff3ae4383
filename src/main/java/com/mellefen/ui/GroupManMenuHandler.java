/*
 * Handles messages for the group member menu screen. Every message first cancels the activity's
 * pending work. Messages with what 1 carry a server reply keyed by arg1, what 2 shows a dialog for
 * "group_list", and what 4 reports a session creation error. The replies handled here are contact
 * note rename (9112), member removal (9107), group deletion (9119), entering a session (9018) and
 * note refresh (9271); any other arg1 goes to the manager's dispatcher, followed by onRefresh.
 */
package com.mellefen.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velvozo.protocol.ChatManager;
import com.velvozo.protocol.GroupInfo;
import com.velvozo.protocol.HeaderWithUserId;
import com.velvozo.protocol.MessageUtils;
import com.velvozo.protocol.PacketWithStatus;
import com.velvozo.protocol.PairResponse;
import com.velvozo.protocol.TimedEvent;
import com.velvozo.protocol.TimedIdResponse;
import com.velvozo.protocol.TimedResult;
import com.velvozo.protocol.UserInfo;

final class GroupManMenuHandler extends Handler {
	private GroupManMenuActivity activity;

	public GroupManMenuHandler(GroupManMenuActivity activity, Looper looper) {
		super(looper);
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// This runs before the switch, so even messages that are otherwise ignored cancel pending
		// work.
		this.activity.cancelPending();
		switch (msg.what) {
		default:
			break;
		case 1: // '\001'
			// messages with arg1 9093 are ignored, so the 9093 branch below is never reached
			if (msg.arg1 != 9093) {
				if (msg.arg1 == 9112) {
					// An arg2 of 0 means success. The contact is looked up by the reply's
					// timestamp turned into a string, and the activity's pendingName is saved as
					// that user's note; if no contact matches, nothing is saved and no toast
					// appears.
					if (msg.arg2 == 0) {
						UserInfo cInfo = AppState
								.findContact(String
								.valueOf(((TimedResult) msg.obj).timestamp));
						if (cInfo != null) {
							AppState.pttData.saveUserNote(cInfo.userId,
									this.activity.pendingName);
						}
					} else {
						AppState.showToast(this.activity.app.getResources()
								.getString(R.string.mod_linkman_name_err));
					}
				}
				else if (msg.arg1 == 9107) {
					PairResponse item2 = (PairResponse) msg.obj;
					// The pair's first value is matched against the group id and its second
					// against the member id. Only when both match the member shown here does a
					// toast appear and onConnected reload the screen; in either case the member is
					// removed from the local session.
					if (this.activity.linkman.userId == item2.second && this.activity.group.groupId == item2.first) {
						String text2 = "“" + this.activity.linkman.user.getDisplayName() + "”已从“"
								+ this.activity.group.groupName + "”内移除";
						ChatUtils.removeSessionMember(
								this.activity.app.manager, item2.first,
								item2.second);
						AppState.showToast(text2);
						this.activity.onConnected();
					} else {
						ChatUtils.removeSessionMember(
								this.activity.app.manager, item2.first,
								item2.second);
					}
				} else if (msg.arg1 == 9093) {
					TimedIdResponse item = (TimedIdResponse) msg.obj;
					if (item.id == 0) {
						if (this.activity.linkman.userId == item.time && this.activity.group.groupId == item.value) {
							String text = "“" + this.activity.linkman.user.getDisplayName() + "”已从“"
									+ this.activity.group.groupName + "”内移除";
							ChatUtils.removeSessionMember(
									this.activity.app.manager, item.value,
									item.time);
							AppState.showToast(text);
							this.activity.onConnected();
						} else {
							ChatUtils.removeSessionMember(
									this.activity.app.manager, item.value,
									item.time);
						}
					}
				} else if (msg.arg1 == 9119) {
					HeaderWithUserId item3 = (HeaderWithUserId) msg.obj;
					// A flagB of 2 with valueB equal to the deleted id marks the active session as
					// that group, so the manager is told of the deletion by group name. AppState
					// must still know the group here, because info is dereferenced.
					if (this.activity.app.manager.activeSession.flagB == 2
							&& this.activity.app.manager.activeSession.valueB == item3.userId) {
						GroupInfo info = AppState.findGroupById(new StringBuilder(String.valueOf(item3.userId)).toString());
						this.activity.app.manager.handleGroupDeleted(info.groupName);
					}
					// When the deleted group is the one this screen shows, the user is taken to
					// the talk screen with tab index 0; for any other group the session is only
					// removed.
					if (this.activity.group.groupId == item3.userId) {
						String text3 = String.valueOf(this.activity.group.groupName) + "已被删除";
						ChatUtils.removeSession(
								this.activity.app.manager, item3.userId);
						AppState.showToast(text3);
						this.activity.app.manager.openActivityWithExtra(
								AppState.currentActivity, "talk",
								"TALK_TAB_INDEX", String.valueOf(0));
					} else {
						ChatUtils.removeSession(
								this.activity.app.manager, item3.userId);
					}
				}
				else if (msg.arg1 == 9018) {
					PacketWithStatus item4 = (PacketWithStatus) msg.obj;
					// On success this builds a TimedEvent whose last byte is 0 when the linkman's
					// userId is non-zero and 1 when it is 0. It then enters that session from the
					// current activity under "group_list". A non-zero arg2 is turned into an error
					// text toast.
					if (msg.arg2 == 0) {
						TimedEvent event = new TimedEvent();
						if (this.activity.linkman.userId != 0L) {
							event.setup((byte) 1, (byte) 1, 
									this.activity.app.manager.userSession.contact.userId,
									this.activity.linkman.userId, item4.value, 
									(byte) 0);
						} else {
							event.setup((byte) 1, (byte) 1,
									this.activity.app.manager.userSession.contact.userId,
									this.activity.linkman.userId, item4.value, 
									(byte) 1);
						}
						this.activity.app.manager.enterSession(
								AppState.currentActivity, event, "group_list");
					} else {
						AppState.showToast(MessageUtils
								.getErrorText(msg.arg2));
					}
				}
				 else if (msg.arg1 == 9271) {
						// noteEdit may be null when no edit field is shown. When both checks pass,
						// the field is refilled with the display name and the cursor is moved to
						// its end; for example, a 4-character name puts it at 4.
						if (activity.noteEdit != null && 
								ChatManager.getUserNote(activity.linkman.userId) != null) {
							activity.noteEdit.setText(this.activity.linkman.user.getDisplayName());
							activity.noteEdit.setSelection(this.activity.linkman.user.getDisplayName().length());
							AppState.showToast("备注已更新");
						} else {
							AppState.showToast("未找到用户备注");
						}
				 }
				else {
					this.activity.app.manager.dispatchMessage(msg);
					this.activity.onRefresh();
				}
			}
			break;
		case 2: // '\002'
			DialogFactory.showDialogFromMessage(this.activity.app.manager,
					msg, "group_list");
			break;
		case 4: // '\004'
			// obj is a String for this code. Only "1" produces a toast; any other value passes
			// silently.
			String error = (String) msg.obj;
			if (error.equals("1")) {
				AppState.showToast(this.activity.app.getResources()
						.getString(R.string.create_session_err));
			}
			break;
		}
	}
}
