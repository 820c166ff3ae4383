/*
 * Runs on the given looper for the new-session contact screen. what 1 goes to the manager's
 * dispatchMessage and then refreshes the screen. what 2 shows a dialog built from the message.
 * Other codes are ignored.
 */
package com.mellefen.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ContactNewSesHandler extends Handler
{
	private ContactNewSesActivity activity;
	
	public ContactNewSesHandler(ContactNewSesActivity contactnewses, Looper looper)
	{
		super(looper);
		activity = contactnewses;
	}

	public void handleMessage(Message message)
	{
		switch(message.what)
		{
		default:
			break;

		case 1: // '\001'
			activity.app.manager.dispatchMessage(message);
			activity.onRefresh();
			break;

		case 2: // '\002'
			DialogFactory.showDialogFromMessage(activity.app.manager, message, "group_list");
			break;
		}
	}
}
