/*
 * A click asks the TalkLogListActivity for managed dialog 12, which Activity.showDialog builds
 * through onCreateDialog the first time.
 */
package com.mellefen.ui;

import android.view.View;

final class TalkLogClickListener implements View.OnClickListener
{
	private TalkLogListActivity activity;
	
	TalkLogClickListener(TalkLogListActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.showDialog(12);
	}

}
