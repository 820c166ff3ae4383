/*
 * Dialog button that sends the note field's text as the shown contact's note, then passes true to
 * setShowing for this dialog.
 */
package com.mellefen.ui;

import android.content.DialogInterface;

final class GroupManRenameListener implements DialogInterface.OnClickListener {
	private GroupManMenuActivity activity = null;

	GroupManRenameListener(GroupManMenuActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog,
			int which) {
		// The text is passed exactly as typed, even when it is empty.
		String str = this.activity.noteEdit.getText().toString();
		GroupManMenuActivity.sendUserNote(this.activity, this.activity.linkman.userId, str);
		GroupManMenuActivity.setShowing(dialog, true);
	}
}
