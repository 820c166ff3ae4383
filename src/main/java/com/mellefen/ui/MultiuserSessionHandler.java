/*
 * Handles messages on the given looper for the multi-user session screen. A what 1 message with
 * arg1 9231 carries a DataPacket, and its result code in arg2 and its session id decide the
 * outcome. It opens the active session's screen, enters a new multi-user session built from the
 * packet's member ids, or shows the error text. Other what 1 messages go to the manager's
 * dispatchMessage and refresh the screen. what 2 shows a dialog from the message, and what 4
 * reacts to a string code in obj.
 */
package com.mellefen.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velvozo.protocol.ChatManager;
import com.velvozo.protocol.UserInfo;
import com.velvozo.protocol.DataPacket;
import com.velvozo.protocol.MessageUtils;
import com.velvozo.protocol.Packet;
import com.velvozo.protocol.TimedEvent;
import com.velvozo.util.ByteUtil;

final class MultiuserSessionHandler extends Handler
{
	private MultiuserSessionActivity activity;
	
	public MultiuserSessionHandler(MultiuserSessionActivity multiusersession, Looper looper)
	{
	     super(looper);
	     activity = multiusersession;
	}

	  // Each member record is 10 bytes: an 8-byte member id followed by a 2-byte result code
	  private static String parseMemberIds(byte buffer[], int offset)
	  {
	    // Returns an empty list when the buffer is null or does not reach the count byte at offset
	    // + 6.
	    if (buffer == null || offset + 6 >= buffer.length)
	    {
	      return "";
	    }
	    // The count is a signed byte, so values above 127 read as negative and no record is
	    // parsed. The loop also stops at the first record that would run past the buffer end.
	    // Example: offset 20 puts the count at 26, the first id at 27 with its code at 35, and the
	    // second record at 37.
	    byte memoryCount = buffer[(offset + 6)];
	    String event = "";
	    for (int counter = 0; counter < memoryCount && offset + 7 + counter * 10 + 10 <= buffer.length; ++counter)
	    {
	      long memberID = ByteUtil.readLongLE(buffer, offset + 7 + counter * 10);
	      int flag = ByteUtil.readUnsignedShort(buffer, offset + 7 + (counter * 10 + 8));

	      // Ids are joined with commas in record order, including ids whose code is nonzero.
	      if (counter != 0)
	      {
	    	  event = new StringBuilder(event).append(",").append(memberID).toString();
	      }
	      else
	      {
	    	  event = new StringBuilder(event).append(memberID).toString();
	      }
	      
	      // A nonzero code shows a toast with the member's trimmed cached name, or the raw id,
	      // followed by the error text for that code.
	      if (flag != 0)
	      {
	    	String userevent = "";
	        UserInfo user = AppState.findContact(String.valueOf(memberID));
	        if (user != null)
	        {
	        	userevent = user.getDisplayName().trim();
	        }
	        else
	        {
	        	userevent = new StringBuilder(String.valueOf(memberID)).toString();
	        }
	        
	        String dlgevent = new StringBuilder(userevent).append("用户加入会话不成功:").toString();
	        AppState.showToast(new StringBuilder(dlgevent).append(MessageUtils.getErrorText(flag)).toString());
	      }
	    }

	    return event;
	  }
	  
	public void handleMessage(Message message)
	{
		// Every message, whatever its what, first cancels the activity's pending dialogs.
		activity.cancelPendingDialogs();
		
	    switch(message.what)
	    {
	    case 1:
	    	if(message.arg1 == 9231)
	    	{
	          DataPacket packet = (DataPacket)message.obj;
	          // A packet for the active session, or with id 0, is a reply about the current
	          // session; any other id starts a new one.
	          if ((packet.id == activity.app.manager.activeSession.valueC) || (packet.id == 0))
	          {
	              if (message.arg2 == 0)
	              {
	                // Parsed here for the per-member failure toasts.
	                parseMemberIds(packet.data, Packet.headerLength);
	                // If the active session has ended or ChatManager.members is null, a toast is
	                // shown instead of opening the screen.
	                if ((activity.app.manager.activeSession.valueC == 0) || (ChatManager.members == null))
	                {
	                  String result = "会话已结束";
	                  AppState.showToast(result);
	                  return;
	                }

	                activity.app.manager.openSessionActivity(AppState.currentActivity, "group_list");
	              }
	              else
	              {
	                AppState.showToast(MessageUtils.getErrorText(message.arg2));
	              }
	          }
	          else if (message.arg2 == 0)
	          {
	              String userids = parseMemberIds(packet.data, Packet.headerLength);
	              TimedEvent pending = new TimedEvent();
	              // The new event names this user as starter and the packet id as its session id,
	              // and setIdList attaches the comma-joined member ids.
	              pending.setup((byte)1, (byte)6, this.activity.app.manager.userSession.contact.userId, 0, packet.id, (byte)0);
	              pending.setIdList(userids);
	              activity.app.manager.enterSession(AppState.currentActivity, pending, "group_list");
	          }
	          else
	          {
	              AppState.showToast(MessageUtils.getErrorText(message.arg2));
	          }
	    	}
	    	else
	    	{
	    		activity.app.manager.dispatchMessage(message);
	    		activity.onRefresh();
	    	}
	    	break;
		    case 2:
		    {
	    		DialogFactory.showDialogFromMessage(activity.app.manager, message, "group_list");
	    		break;
		    }
	  	    case 4:
	  	    {
		        String dlgevent = (String)message.obj;
		        // Only "1" and "160" are handled. "160" opens the options menu only while the
		        // activity's empty hint is shown.
		        if (dlgevent.equals("1"))
		        {
		        	String s = activity.app.getResources().getString(R.string.create_session_err);
		        	AppState.showToast(s);
		        }
		        else if (dlgevent.equals("160"))
		        {
		          if(activity.emptyHintShown) activity.openOptionsMenu();
		        }
		        break;
	  	    }
		}
	}
}
