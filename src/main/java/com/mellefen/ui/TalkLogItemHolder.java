/*
 * Holds a talk log row's title, content, time and icon views; it is created with the talk log list
 * activity.
 */
package com.mellefen.ui;

import android.widget.ImageView;
import android.widget.TextView;

final class TalkLogItemHolder {

	public TextView title;
	public TextView content;
	public TextView time;
	public ImageView icon;
	private TalkLogListActivity logActivity;

	TalkLogItemHolder(TalkLogListActivity activity) {
		logActivity = activity;
	}
	
 
}
