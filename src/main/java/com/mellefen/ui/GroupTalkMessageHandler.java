/*
 * Handles messages for GroupTalkActivity. A group-removed notice closes the matching session. A
 * session-open reply starts the group call and invites the other members. Other what 1 messages go
 * to the manager, followed by a refresh. what 2 opens a dialog and what 4 reports a session
 * creation error.
 */
package com.mellefen.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velvozo.protocol.GroupInfo;
import com.velvozo.protocol.GroupUserInfoReply;
import com.velvozo.protocol.HeaderWithUserId;
import com.velvozo.protocol.MessageUtils;
import com.velvozo.protocol.PacketWithStatus;
import com.velvozo.protocol.TimedEvent;
import com.downloader.net.SessionRequests;

final class GroupTalkMessageHandler extends Handler
{
	private GroupTalkActivity activity;
	
	public GroupTalkMessageHandler(GroupTalkActivity activity, Looper looper)
	{
		super(looper);
		this.activity = activity;
	}
	
	/**
	 * Needs at least one member: item 0 becomes the session target, and the loop invites members
	 * from index 1 on, passing the event's valueC.
	 */
	private void sendGroupInvites(Message message)
	{
		PacketWithStatus packetWithStatus = (PacketWithStatus)message.obj;
		if(message.arg2 == 0)
		{
			TimedEvent timedEvent = new TimedEvent();
			// The last argument is 0 for a member with a non-zero id and 1 for id 0, and the loop
			// uses the same rule. For members with ids 5, 0, 7, member 5 is set up with 0, id 0 is
			// called with 1 and id 7 with 0.
			if(activity.groupMembers.getItem(0).userId != 0)
				timedEvent.setup((byte)1,(byte)1, activity.app.manager.userSession.contact.userId, activity.groupMembers.getItem(0).userId, packetWithStatus.value, (byte)0);
			else
				timedEvent.setup((byte)1,(byte)1, activity.app.manager.userSession.contact.userId, activity.groupMembers.getItem(0).userId, packetWithStatus.value, (byte)1);
			// Set before enterSession receives the event.
			timedEvent.valueD = activity.groupId;
			activity.app.manager.enterSession(AppState.currentActivity,timedEvent, "group_list");
			for (int i = 1; i < activity.groupMembers.size(); i++)
			{
				GroupUserInfoReply groupUserInfoReply = activity.groupMembers.getItem(i);
				if(groupUserInfoReply.userId == 0)
					SessionRequests.sendSessionCall(activity.app.manager,timedEvent.valueC, groupUserInfoReply.userId, 1, activity.groupId);
				else
					SessionRequests.sendSessionCall(activity.app.manager,timedEvent.valueC, groupUserInfoReply.userId, 0, activity.groupId);
			}
		}
		else
		{
			AppState.showToast(MessageUtils.getErrorText(message.arg2));
		}
	}

	@Override
	public final void handleMessage(Message message)
	{
		switch(message.what)
		{
		case 1:
			if(message.arg1 == 9119)
			{
				// Any exception thrown in this block is swallowed, and the rest of the notice is
				// left unhandled.
				try
				{
					HeaderWithUserId headerWithUserId = (HeaderWithUserId)message.obj;									
					if(activity.app.manager.activeSession.flagB == 2 && activity.app.manager.activeSession.valueB == headerWithUserId.userId)
					{
						GroupInfo g = AppState.findGroupById(headerWithUserId.userId+"");
						activity.app.manager.handleGroupDeleted(g.groupName);
					}
					// The talk tab opens before the session is removed; the session is removed
					// whether or not this group is shown.
					if(headerWithUserId.userId == activity.groupId)
					{
						activity.app.manager.openActivityWithExtra(AppState.currentActivity, "talk","TALK_TAB_INDEX", String.valueOf(0));
					}
					ChatUtils.removeSession(activity.app.manager, headerWithUserId.userId);
				}
				catch(Exception e)
				{
				}
			}
			else if(message.arg1 == 9018)
			{
				sendGroupInvites(message);
			}
			else
			{
				activity.app.manager.dispatchMessage(message);
				activity.onRefresh();
			}
			break;
		case 2:
			DialogFactory.showDialogFromMessage(activity.app.manager, message, "group_list");
			break;
		case 4:
			if(((String)message.obj).equals("1"))
			{
				AppState.showToast(activity.app.getResources().getString(R.string.create_session_err));
			}
			break;
		default:
			break;
		}
	}
}
