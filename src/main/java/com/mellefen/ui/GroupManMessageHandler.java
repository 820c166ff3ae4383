/*
 * Handles messages for GroupManListActivity on the given Looper and cancels any pending operation
 * first. Replies with what 1 are split by arg1 into group deletion, group exit, a group-removed
 * notice and a session-open reply; other what 1 messages go to the manager and then refresh the
 * list. what 2 opens a dialog and what 4 reports a session creation error.
 */
package com.mellefen.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velvozo.protocol.GroupInfo;
import com.velvozo.protocol.HeaderWithUserId;
import com.velvozo.protocol.MessageUtils;
import com.velvozo.protocol.PacketWithStatus;
import com.velvozo.protocol.TimedEvent;

final class GroupManMessageHandler extends Handler
{
	private GroupManListActivity activity;
	
	public GroupManMessageHandler(GroupManListActivity activity, Looper looper)
	{
		super(looper);
		this.activity = activity;
	}
	
	@Override
	public final void handleMessage(Message message)
    {
		// Runs before the switch, so even unrecognised what values clear the pending state.
		activity.cancelPending();
        switch(message.what)
        {
        case 1:
            // In each of these replies arg2 0 means success; any other value shows the matching
            // error text.
            if(message.arg1 == 9012)
            {
            	if(message.arg2 == 0)
            	{
            		AppState.showToast("删除组成功");
            	}
            	else
            	{
            		AppState.showToast(activity.app.getResources().getString(R.string.del_group_err));
            	}
            }
            else if(message.arg1 == 9089)
            {
            	if(message.arg2 == 0)
            	{
            		AppState.showToast("退出组成功");
            	}
            	else
            	{
            		AppState.showToast(activity.app.getResources().getString(R.string.exit_group_err));
            	}
            }
            else if(message.arg1 == 9119)
			{
				HeaderWithUserId headerWithUserId = (HeaderWithUserId)message.obj;									
				// The manager handles the deletion by group name only when the active session is
				// this group, that is flagB 2 and valueB equal to the removed id.
				if(activity.app.manager.activeSession.flagB == 2 && activity.app.manager.activeSession.valueB == headerWithUserId.userId)
				{
					GroupInfo g = AppState.findGroupById(headerWithUserId.userId+"");
					activity.app.manager.handleGroupDeleted(g.groupName);
				}
				// If this screen shows the removed group it closes and talk tab 0 opens; otherwise
				// only the session record is dropped.
				if(activity.group.groupId == headerWithUserId.userId)
				{
					ChatUtils.removeSession(activity.app.manager, headerWithUserId.userId);
					activity.finish();
					activity.loadGroup();
					activity.app.manager.openActivityWithExtra(AppState.currentActivity, "talk","TALK_TAB_INDEX", String.valueOf(0));
				}
				else
				{
					ChatUtils.removeSession(activity.app.manager, headerWithUserId.userId);
				}
			}
            else if(message.arg1 == 9018)
			{
            	PacketWithStatus packetWithStatus = (PacketWithStatus)message.obj;
				if(message.arg2 == 0)
					{
					TimedEvent timedEvent = new TimedEvent();
					// The event pairs the signed-in user id with this screen's group id and the
					// reply's value.
					timedEvent.setup((byte)1,(byte)2, activity.app.manager.userSession.contact.userId, activity.group.groupId, packetWithStatus.value, (byte)0);
					activity.app.manager.enterSession(AppState.currentActivity,timedEvent, "group_list");
					}
				else
				{
					AppState.showToast(MessageUtils.getErrorText(message.arg2));
				}
			}
            else
            {
            	activity.app.manager.dispatchMessage(message);
            	// state 2 skips the refresh after the manager has consumed the message.
            	if(activity.state != 2)
            	{
    		        activity.onRefresh();
            	}
            }
            break;
        case 2:
            DialogFactory.showDialogFromMessage(activity.app.manager, message, "group_list");
            break;
        case 4:
        	// Only the string "1" triggers the toast; obj must be a String or the cast throws.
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
