/*
 * Click listener that opens the multi-contact screen's options menu, whichever view was clicked.
 */
package com.mellefen.ui;

import android.view.View;

final class LinkManMenuClickListener implements View.OnClickListener {
	private LinkManForMul activity;

	LinkManMenuClickListener(LinkManForMul activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.openOptionsMenu();
	}
}
