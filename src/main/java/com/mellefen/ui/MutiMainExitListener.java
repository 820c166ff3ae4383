package com.mellefen.ui;

import android.content.DialogInterface;

import com.downloader.net.SessionRequests;

/**
 * On confirm, leaves the active session on the server, invites the selection into a new session
 * and resets local session state.
 */
final class MutiMainExitListener implements DialogInterface.OnClickListener {
	private MutiMainActivity activity;

	MutiMainExitListener(MutiMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Reads activeSession.sessionId before resetSession runs.
		SessionRequests
				.sendLeaveSession(this.activity.app.manager,
						this.activity.app.manager.activeSession.valueC);
		MutiMainActivity.callMember(this.activity, 0L);
		this.activity.app.manager.resetSession();
		dialog.cancel();
	}
}
