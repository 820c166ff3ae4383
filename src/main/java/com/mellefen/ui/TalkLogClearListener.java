package com.mellefen.ui;

import android.content.DialogInterface;

/**
 * Confirm handler that removes the current group from AppState.pttData, refreshes the talk log
 * list so it shows the change, then cancels the dialog.
 */
final class TalkLogClearListener implements DialogInterface.OnClickListener {
	TalkLogClearListener(TalkLogListActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		AppState.pttData.removeCurrentGroup();
		activity.onRefresh();
		dialog.cancel();
	}

	private TalkLogListActivity activity;
}
