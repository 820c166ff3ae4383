/*
 * Camera picture callback whose onPictureTaken does nothing with the image bytes or the camera; it
 * only holds the photo activity.
 */
package com.mellefen.ui;

import android.hardware.Camera;

final class EmptyPictureCallback implements Camera.PictureCallback {
	private TakePhotoActivity takePhotoActivity;

	EmptyPictureCallback(TakePhotoActivity activity) {
		 this.takePhotoActivity = activity;
	}

	@Override
	public final void onPictureTaken(byte[] b, Camera c) {

	}
}
