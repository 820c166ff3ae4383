/*
 * On click, reads and then saves the registration inputs, and opens the "register_form" screen
 * from the current activity.
 */
package com.mellefen.ui;

import android.util.Log;
import android.view.View;

final class RegisterClickListener implements View.OnClickListener {
	private RegisterInfoActivity activity;

	RegisterClickListener(RegisterInfoActivity activity2) {
		this.activity = activity2;
	}

	@Override
	public final void onClick(View src) {
		this.activity.readInputs();
		this.activity.saveInputs();
		Log.i("dd", "iPsw=***");
		this.activity.app.manager.openActivity(AppState.currentActivity, "register_form");
	}
}
