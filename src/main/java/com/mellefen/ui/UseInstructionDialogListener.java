/*
 * When the dialog button is pressed, the listener dismisses the dialog and sends a logout request
 * through the app manager. It then restarts the app from this activity and finishes the activity,
 * in that order.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class UseInstructionDialogListener implements DialogInterface.OnClickListener
{
	private UseInstructionActivity activity;
	
	UseInstructionDialogListener(UseInstructionActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{	
		dialog.dismiss();
		activity.pocApp.manager.sendLogoutRequest();
		activity.pocApp.restartApp(activity);
		activity.finish();
	}

}
