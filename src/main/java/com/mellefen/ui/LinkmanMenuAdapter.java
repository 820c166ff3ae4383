/*
 * Adapter that shows each string in the menu screen's menuItems as one text row. The count, items
 * and ids are all read from that list at the time of each call.
 */
package com.mellefen.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/*
 * 功能菜单类
 */
final class LinkmanMenuAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private LinkmanMenuActivity activity = null;

	public LinkmanMenuAdapter(LinkmanMenuActivity activity, Activity context) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The list is read on every call, and item ids are simply positions.
		return activity.menuItems.size();
	}

	@Override
	public Object getItem(int arg0) {
		return activity.menuItems.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		View vi = convertView;
		ItemHolder holder = null;
		// Only new rows inflate the layout and tag a holder; recycled rows reuse their holder's
		// text view.
		if (vi == null) {
			// 要显示的view
			vi = inflater.inflate(R.layout.linkman_menuitem, null);
			holder = new ItemHolder(this);
			holder.textView = (TextView) vi.findViewById(R.id.name);// 标题
			vi.setTag(holder);
		} else {
			holder = (ItemHolder) vi.getTag();
		}
		// Each item must be a String, otherwise this cast throws ClassCastException.
		String item = (String) activity.menuItems.get(position);
		holder.textView.setText(item);
		return vi;
	}
}
