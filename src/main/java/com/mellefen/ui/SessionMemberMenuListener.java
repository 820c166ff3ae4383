/*
 * Opens the session member activity's options menu when the bound view is clicked.
 */
package com.mellefen.ui;

import android.view.View;

final class SessionMemberMenuListener implements View.OnClickListener {
	private SessionMemberActivity activity;

	SessionMemberMenuListener(SessionMemberActivity context) {
		this.activity = context;
	}

	@Override
	public final void onClick(View v) {
		this.activity.openOptionsMenu();
	}
}
