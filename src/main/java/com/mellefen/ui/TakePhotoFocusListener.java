/*
 * On click, starts autofocus with the activity's cameraHelper as the callback and makes both
 * action buttons visible. The activity's camera must already be open.
 */
package com.mellefen.ui;

import android.view.View;

final class TakePhotoFocusListener implements View.OnClickListener {
	private TakePhotoActivity activity;

	TakePhotoFocusListener(TakePhotoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		this.activity.camera.autoFocus(this.activity.cameraHelper);
		this.activity.button1.setVisibility(View.VISIBLE);
		this.activity.button2.setVisibility(View.VISIBLE);
	}

}
