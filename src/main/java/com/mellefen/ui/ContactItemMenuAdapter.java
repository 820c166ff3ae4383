/*
 * Adapts the contact item menu activity's menuItems list to a list view. It inflates one text row
 * per entry and reuses rows through a ListItemHolder2 stored in each view's tag.
 */
package com.mellefen.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

final class ContactItemMenuAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ContactItemMenuActivity activity;
	

	public ContactItemMenuAdapter(ContactItemMenuActivity activity, Activity a) {
		super();
		this.activity = activity;
		this.inflater = LayoutInflater.from(a);
	}

	@Override
	public final int getCount() {
		// Reads the activity's list on every call rather than keeping a copy, so changes to
		// menuItems show on the next redraw; the list must not be null.
		return this.activity.menuItems.size();
	}

	@Override
	public final Object getItem(int position) {
		return this.activity.menuItems.get((int) position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ListItemHolder2 holder = null;
		// A recycled row already carries its holder tag from an earlier inflate, so only new rows
		// pay for findViewById.
		if (convertView == null) {
			view = inflater.inflate(R.layout.linkman_menuitem, null);
			holder = new ListItemHolder2(this);
			holder.textView = (TextView) view.findViewById(R.id.name);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ListItemHolder2) view.getTag();
		}

		// Entries are cast to String here, so menuItems must hold only strings.
		holder.textView.setText((String) this.activity.menuItems.get(position));
		return view;
	}
}
