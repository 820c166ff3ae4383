/*
 * Handles contact item menu results on the given looper and first cancels the activity's waiting
 * state for every message. Type 1 with arg1 9018 opens a session on success, and other type 1
 * codes go to the manager and refresh the screen. Type 2 shows a dialog, and type 4 may show a
 * session error toast.
 */
package com.mellefen.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.velvozo.protocol.MessageUtils;
import com.velvozo.protocol.PacketWithStatus;
import com.velvozo.protocol.TimedEvent;

final class ContactItemMenuHandler extends Handler
{
  public ContactItemMenuHandler(ContactItemMenuActivity activity, Looper Loop)
  {
	super(Loop);
    this.activity = activity;
  }

  public final void handleMessage(Message msg)
  {
    this.activity.cancelWaiting();
    switch (msg.what)
    {
    case 1:
      if (msg.arg1 != 9018)
      {
    	activity.app.manager.dispatchMessage(msg);
    	activity.onRefresh();
    	// Returns rather than breaking, so the 9018 handling below never runs for these codes.
    	return;
      }
      PacketWithStatus status = (PacketWithStatus)msg.obj;
      if (msg.arg2 == 0)
      {
        TimedEvent timedEvent = new TimedEvent();
        // The final setup byte is 0 for a contact with a non-zero userId and 1 when userId is 0;
        // the other arguments match.
        if (activity.contact.userId != 0L)
        	timedEvent.setup((byte)1, (byte)1, activity.app.manager.userSession.contact.userId, activity.contact.userId, status.value, (byte)0);
        else 
        	timedEvent.setup((byte)1, (byte)1, activity.app.manager.userSession.contact.userId, activity.contact.userId, status.value, (byte)1);
        activity.app.manager.enterSession(AppState.currentActivity, timedEvent, "contact_group_list");
      }
      else
      {
    	  AppState.showToast(MessageUtils.getErrorText(msg.arg2));
      }
      break;
    case 2:
      DialogFactory.showDialogFromMessage(this.activity.app.manager, msg, "linkman_list");
      break;
    case 4:
    	// msg.obj must be a non-null String here; only "1" shows the error toast.
    	String state = (String)msg.obj;
    	if (state.equals("1")){
    		 AppState.showToast(activity.app.getResources().getString(R.string.create_session_err));
    	}
    	break;
    }
  }

  private ContactItemMenuActivity activity;
}
