/*
 * Click handler that saves the current photo as a quality-100 JPEG on external storage, then
 * toasts the file name, increments mode and hides the action buttons. With no photo or no mounted
 * storage nothing is written, but capture is re-enabled and the preview restarted in every case.
 */
package com.mellefen.ui;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

final class TakePhotoSaveListener implements View.OnClickListener {
	private TakePhotoActivity activity = null;

	TakePhotoSaveListener(TakePhotoActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		Log.i(TakePhotoActivity.logTag, "click button2");
		if (activity.photoBitmap != null) {
			// Any state other than exactly mounted, including mounted read-only, shows the missing
			// card toast.
			if (!"mounted".equals(Environment.getExternalStorageState())) {
				AppState.showToast("SD卡不存在!无法保存相片,请插入SD卡。");
			} else {
				try {
					// The folder the toast names, /sdcard/mypttPhoto/, under the storage root.
					File localFile1 = new File(
							Environment.getExternalStorageDirectory(),
							"mypttPhoto/");
					Log.i(TakePhotoActivity.logTag,
							"click button2:" + localFile1.getAbsolutePath());
					if (localFile1.exists() == false)
						localFile1.mkdirs();
					// Name is the current time in milliseconds plus camera.jpg, e.g. 1700000000437
					// gives 1700000000437camera.jpg; a repeated value replaces the file.
					activity.pendingAction = System.currentTimeMillis() + "camera.jpg";
					File localFile2 = new File(localFile1,
							activity.pendingAction);
					FileOutputStream fileOutputStream = new FileOutputStream(
							localFile2.getAbsolutePath());
					// The finally block closes the stream even when compress or flush throws. The
					// exception then reaches the outer catch, which only prints it, so the success
					// toast and button changes are skipped.
					try {
						activity.photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
								fileOutputStream);
						fileOutputStream.flush();
					} finally {
						fileOutputStream.close();
					}
					AppState.showToast(new StringBuilder(
							String.valueOf(activity.pendingAction)).append(
							"成功保存到SD卡得").append("/sdcard/mypttPhoto/")
							.append("文件夹").toString());
					activity.mode += 1;
					activity.button1.setVisibility(View.GONE);
					activity.button2.setVisibility(View.GONE);
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
		}
		// This runs whether or not a save happened, so capture is always available again
		// afterwards.
		activity.captureButton.setEnabled(true);
		activity.stopPreview();
		activity.startPreview();
	}
}
