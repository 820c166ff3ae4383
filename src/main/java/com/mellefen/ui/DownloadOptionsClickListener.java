/*
 * Any click on the view this is attached to opens the downloadmyptt activity's options menu.
 */
package com.mellefen.ui;

import android.view.View;

final class DownloadOptionsClickListener implements View.OnClickListener
{
	private downloadmyptt activity;
	
	DownloadOptionsClickListener(downloadmyptt activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.openOptionsMenu();
	}

}
