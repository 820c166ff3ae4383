/*
 * Message handler for the session settings screen that acts only on type 2, showing a dialog
 * through DialogFactory with "login"; other types are dropped.
 */
package com.mellefen.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class SetSessionHandler extends Handler
{
	private SetSessionActivity activity;

	public SetSessionHandler(SetSessionActivity activity, Looper Loop){
		super(Loop);
		this.activity = activity;
	}
	public final void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case 2:
			DialogFactory.showDialogFromMessage(this.activity.app.manager, msg, "login");
			break;
		}
	}
}
