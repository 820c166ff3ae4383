/*
 * Handles messages for the add-group-member screen on the looper it is given. Type 1 carries a
 * server result chosen by arg1 and turns it into toasts and activity calls. Type 2 shows a dialog
 * tagged "group_list". Type 1 codes it does not recognise go to the app manager and then refresh
 * the screen.
 */
package com.mellefen.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.velvozo.protocol.FileListResponse;
import com.velvozo.protocol.GroupInfo;
import com.velvozo.protocol.HeaderWithUserId;
import com.velvozo.protocol.PacketEnvelope;

final class AddGroupManHandler extends Handler
{
	private AddGroupManActivity activity;
	
	public AddGroupManHandler(AddGroupManActivity activity, Looper Loop){
		super(Loop);
		this.activity = activity;
	}
	public final void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case 1:
			// An arg2 of zero means success here; any other value shows the localized error string
			// and leaves the screen open.
			if (msg.arg1 == 9086)
			{
				if (msg.arg2 == 0){
					AppState.showToast("添加组员成功");
					activity.onConnected();
				}else{
					AppState.showToast(activity.app.getResources().getString(R.string.add_grpman_err));
				}
			}else if (msg.arg1 == 9087){
				FileListResponse file = (FileListResponse)msg.obj;
				// resultCode counts the members that failed: 2 gives a toast naming 2 members,
				// while zero counts as full success.
				if (file.resultCode > 0){
					AppState.showToast("有"+(int)file.resultCode+"个成员添加没成功");
				}else {
					AppState.showToast("添加组员成功");
					activity.onConnected();
				}
			}else if (msg.arg1 == 9119)
			{
				HeaderWithUserId info = (HeaderWithUserId)msg.obj;
				// When the open session is this id (flagB 2, valueB matching), the manager is told
				// by group name; findGroupById takes the id as a string.
				if ((activity.app.manager.activeSession.flagB == 2)
						&& (activity.app.manager.activeSession.valueB == info.userId))
				{
					GroupInfo group = AppState.findGroupById("" + info.userId);
					activity.app.manager.handleGroupDeleted(group.groupName);
				}
				// The session is removed in both branches; only for this screen's own group does
				// the user get a toast and go to the talk tab at index 0.
				if (activity.group.groupId == info.userId)
				{
					String groupName = activity.group.groupName + "已被删除";
					ChatUtils.removeSession(activity.app.manager, info.userId);
					AppState.showToast(groupName);
					activity.app.manager.openActivityWithExtra(AppState.currentActivity, 
							"talk", "TALK_TAB_INDEX", String.valueOf(0));
				}else
					ChatUtils.removeSession(activity.app.manager, info.userId);
				activity.onRefresh();
			}else if (msg.arg1 == 9106){
				PacketEnvelope packet = (PacketEnvelope)msg.obj;
				// packet.timestamp is matched against groupId, and only the first matching group
				// has its members updated from the buffer.
				for (int i = 0; i < activity.app.manager.groupList.size(); i++)
				{
					GroupInfo info2 = (GroupInfo)activity.app.manager.groupList.get(i);
					if (packet.timestamp == info2.groupId)
					{
						ChatUtils.updateSessionMember(activity.app.manager, i, packet.buffer);
						break;
					}
				}
				if (packet.timestamp == activity.group.groupId){
					activity.refreshMembers(0);
					activity.listAdapter.resetChecks();
					activity.listAdapter.notifyDataSetChanged();
				}
			}else
			{
				activity.app.manager.dispatchMessage(msg);
				activity.onRefresh();
			}
			break;
		case 2:
			DialogFactory.showDialogFromMessage(activity.app.manager, msg, "group_list");
			break;
		}
	}
}
