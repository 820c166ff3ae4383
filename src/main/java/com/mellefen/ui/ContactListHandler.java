/*
 * Routes messages posted on the contact list's looper. Messages with what 1 go to the app
 * manager's dispatcher, what 2 opens a dialog built from the message under the "linkman_list"
 * screen name, and any other code is dropped.
 */
package com.mellefen.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ContactListHandler extends Handler {
	private ContactListActivity activity;

	public ContactListHandler(ContactListActivity activity, Looper thread) {
		super(thread);
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1: // '\001'
			this.activity.app.manager.dispatchMessage(msg);
			break;
		case 2: // '\002'
			DialogFactory.showDialogFromMessage(this.activity.app.manager, msg, "linkman_list");
			break;
		
		}
	}
}
