/*
 * Holds the views of one file transport row (name, summary, avatar, time and status icon) for
 * reuse by FileTransportAdapter.
 */
package com.mellefen.ui;

import android.widget.ImageView;
import android.widget.TextView;

final class SessionItemHolder {
	public TextView nameView;
	public TextView summaryView;
	public ImageView avatar;
	public TextView timeView;
	public ImageView statusIcon;

	private FileTransportAdapter adapter;

	SessionItemHolder(FileTransportAdapter adapter) {
		this.adapter=adapter;
	}
}
