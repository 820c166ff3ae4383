/*
 * On confirmation, fills in a default user id, saves the registration inputs, builds the HTTP
 * request thread from the server configuration and shows the submit progress.
 */
package com.mellefen.ui;

import android.content.DialogInterface;
import android.util.Log;

import com.downloader.net.HttpRequestThread;

final class RegisterConfirmListener implements DialogInterface.OnClickListener {
	private RegisterInfoSubmitListener registerContext;

	RegisterConfirmListener(RegisterInfoSubmitListener context) {
		this.registerContext = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		Log.i("dd", "@@@=" + AppState.serverConfig[0]);
		// An empty user id is replaced by a fixed anonymous name before saving, so the stored
		// inputs never hold an empty id.
		if (this.registerContext.activity.userId.equals("")) {
			this.registerContext.activity.userId = "匿名";
		}
		this.registerContext.activity.saveInputs();
		// The thread object gets server config entries 0, 1, 3, 4 and 6 plus the app manager, and
		// no reference to it is kept here.
		new HttpRequestThread(AppState.serverConfig[0], AppState.serverConfig[1], AppState.serverConfig[3], AppState.serverConfig[4], AppState.serverConfig[6], this.registerContext.activity.app.manager);
		RegisterInfoActivity.showSubmitProgress(this.registerContext.activity);
	}
}
