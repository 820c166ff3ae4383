/*
 * Any click on its view starts the LoginActivity login flow through startLoginFlow.
 */
package com.mellefen.ui;

import android.view.View;

final class LoginClickListener implements View.OnClickListener
{
	private LoginActivity activity;
	
	LoginClickListener(LoginActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public final void onClick(View arg0) {
		activity.startLoginFlow();
	}

}
