/*
 * On capture, disables the capture button, shows both action buttons and decodes the bytes into
 * the activity's photoBitmap.
 */
package com.mellefen.ui;

import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.View;

final class TakePhotoPictureCallback implements Camera.PictureCallback {
	private TakePhotoActivity activity;

	TakePhotoPictureCallback(TakePhotoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPictureTaken(byte[] b, Camera c) {
		try {
			this.activity.captureButton.setEnabled(false);
			this.activity.button1.setVisibility(View.VISIBLE);
			this.activity.button2.setVisibility(View.VISIBLE);
			this.activity.photoBitmap = BitmapFactory.decodeByteArray(b, 0,
					b.length);
			TakePhotoActivity takePhotoActivity = this.activity;
			// retryLimit drops by one for each picture, and autofocus restarts only while it stays
			// above zero. For example, 3 becomes 2 and focus restarts, while 1 becomes 0 and
			// nothing more happens.
			takePhotoActivity.retryLimit--;
			if (this.activity.retryLimit > 0) {
				this.activity.camera.autoFocus(this.activity.cameraHelper);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
