/*
 * When the dialog button is pressed, deletes the message at the position captured at construction
 * from pttData and then refreshes the talk log list.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class TalkLogDeleteListener implements DialogInterface.OnClickListener {
	private TalkLogListActivity activity;
	private final int position;

	TalkLogDeleteListener(TalkLogListActivity activity2, int position2) {
		this.activity = activity2;
		this.position = position2;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		AppState.pttData.removeMessage(this.position);
		this.activity.onRefresh();
	}
}
