/*
 * Click listener for a SetpinfoActivity view whose onClick body is empty, so a click has no
 * effect.
 */
package com.mellefen.ui;

import android.view.View;

final class SetpinfoClickListener implements View.OnClickListener
{
	private SetpinfoActivity activity;
	
	SetpinfoClickListener(SetpinfoActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
	}

}
