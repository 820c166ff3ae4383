/*
 * Click listener that cancels the file send screen's dialog field and ignores the clicked view.
 */
package com.mellefen.ui;

import android.view.View;

final class FileSendCancelListener implements android.view.View.OnClickListener {
	private FileSendActivity activity;

	FileSendCancelListener(FileSendActivity fileSendActivity) {
		this.activity = fileSendActivity;
	}

	@Override
	public final void onClick(View arg0) {
		activity.dialog.cancel();

	}

}
