/*
 * Plain holder for a list row's icon, name label and check box, filled in by the code that
 * inflates the row.
 */
package com.mellefen.ui;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class ListItemHolder {
	ImageView icon;
	TextView name;
	CheckBox checkBox;
	
	ListItemHolder() {
		this((byte) 0);
	}

	private ListItemHolder(byte b) {
	}
}
