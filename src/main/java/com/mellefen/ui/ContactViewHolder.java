/*
 * Holds one contact row's avatar and name views so that a recycled row skips repeated view
 * lookups.
 */
package com.mellefen.ui;

import android.widget.ImageView;
import android.widget.TextView;

//item for viewholder
final class ContactViewHolder {
	// 名称和图片
	public ImageView avatar;
	public TextView nameText;
	private LinkmanListAdapter owner;

	ContactViewHolder(LinkmanListAdapter linkvmanListAdapter) {
		this.owner = linkvmanListAdapter;
	}
}
