/*
 * Click handler that only calls the photo screen's openTalkTab, whichever view was clicked.
 */
package com.mellefen.ui;

import android.view.View;

final class TakePhotoRetakeListener implements View.OnClickListener {
	private TakePhotoActivity activity = null;

	TakePhotoRetakeListener(TakePhotoActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		activity.openTalkTab();
	}
}
