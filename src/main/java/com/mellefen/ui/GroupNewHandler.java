package com.mellefen.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handles messages for the new-group screen on the given looper. Type 1 goes to the app manager
 * and then refreshes the activity, type 2 shows a dialog tagged "group_list", and other types are
 * ignored.
 */
final class GroupNewHandler extends Handler
{
	private GroupNewActivity activity;

	public GroupNewHandler(GroupNewActivity activity, Looper Loop){
		super(Loop);
		this.activity = activity;
	}
	public final void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case 1:
			activity.app.manager.dispatchMessage(msg);
			activity.onRefresh();
			break;
		case 2:
			DialogFactory.showDialogFromMessage(this.activity.app.manager, msg, "group_list");
			break;
		}
	}
}
