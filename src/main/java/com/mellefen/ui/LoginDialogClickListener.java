/*
 * Click listener that asks the login activity to show its managed dialog with id 12.
 */
package com.mellefen.ui;

import android.view.View;

final class LoginDialogClickListener implements View.OnClickListener {
	private LoginActivity activity;

	LoginDialogClickListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.showDialog(12);
	}
}
