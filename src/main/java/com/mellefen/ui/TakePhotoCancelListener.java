/*
 * Click handler that drops the pending photo choice. It re-enables capture, hides both action
 * buttons, restarts the preview by stopping and then starting it, and toasts the cancel.
 */
package com.mellefen.ui;

import android.view.View;

final class TakePhotoCancelListener implements View.OnClickListener {
	private TakePhotoActivity activity;

	TakePhotoCancelListener(TakePhotoActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		activity.captureButton.setEnabled(true);
		activity.button1.setVisibility(View.GONE);
		activity.button2.setVisibility(View.GONE);
		activity.stopPreview();
		activity.startPreview();
		AppState.showToast("图片取消保存");
	}
}
