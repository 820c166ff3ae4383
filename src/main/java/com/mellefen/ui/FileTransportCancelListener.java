/*
 * Click listener that cancels the file transport activity's dialog. The package constructor
 * forwards to a private one that ignores its byte argument.
 */
package com.mellefen.ui;

import android.view.View;

final class FileTransportCancelListener implements View.OnClickListener {
	private FileTransportManageActivity ftma;

	FileTransportCancelListener(FileTransportManageActivity activity) {
		this(activity, (byte) 0);
	}

	private FileTransportCancelListener(FileTransportManageActivity activity, byte b) {
		this.ftma = activity;
	}

	@Override
	public final void onClick(View v) {
		// The activity's dialog field must be set before this view can be clicked.
		this.ftma.dialog.cancel();
	}
}
