/*
 * Forwards every click on its view to the owning activity's onNewSession, with no checks of its
 * own.
 */
package com.mellefen.ui;

import android.view.View;

final class ContactNewSesClickListener implements View.OnClickListener
{
	private ContactNewSesActivity activity;
	
	ContactNewSesClickListener(ContactNewSesActivity contactnewses)
	{
		activity = contactnewses;
	}

	public void onClick(View view)
	{
	    activity.onNewSession();
	}
}
