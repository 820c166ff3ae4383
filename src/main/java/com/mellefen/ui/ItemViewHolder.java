/*
 * Holds the icon, name, time and checkbox views of one contact list row, with the
 * ContactListAdapter passed in at construction.
 */
package com.mellefen.ui;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class ItemViewHolder
{
	public ImageView icon;
	public TextView nameText;
	public TextView timeText;
	public CheckBox checkBox;
	
	private ContactListAdapter owner;
	
	ItemViewHolder(ContactListAdapter owner)
	{
		this.owner = owner;
	}
}
