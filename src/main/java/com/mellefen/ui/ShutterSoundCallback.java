/*
 * Shutter callback whose onShutter does nothing; it only keeps the photo activity reference.
 */
package com.mellefen.ui;

import android.hardware.Camera;

final class ShutterSoundCallback implements Camera.ShutterCallback {
	private TakePhotoActivity activity;

	ShutterSoundCallback(TakePhotoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onShutter() {

	}
}
