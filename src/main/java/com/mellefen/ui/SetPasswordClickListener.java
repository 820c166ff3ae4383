/*
 * Forwards every click on its view to the owning activity's onSetPassword, which does all the
 * work.
 */
package com.mellefen.ui;

import android.view.View;

final class SetPasswordClickListener implements View.OnClickListener
{
	private SetPasswordActivity activity;
	
	SetPasswordClickListener(SetPasswordActivity setpassword)
	{
		activity = setpassword;
	}

	public void onClick(View view)
	{
		activity.onSetPassword();
	}
}
