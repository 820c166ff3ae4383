/*
 * Shows the owning activity's menuItems list, one row per item with the item's text in a name
 * view. A row is inflated only when no recycled view is offered, and its holder is kept in the
 * view's tag so later calls just look it up.
 */
package com.mellefen.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

final class GroupManMenuAdapter extends BaseAdapter {
    private GroupManMenuActivity activity;
    private LayoutInflater inflater;

    public GroupManMenuAdapter(GroupManMenuActivity menuActivity,
            Activity context) {
        activity = menuActivity;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getCount() {
        return activity.menuItems.size();
    }

    @Override
    public final Object getItem(int position) {
        return activity.menuItems.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than item identity.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.linkman_menuitem, null);
            ItemHolder2 newHolder = new ItemHolder2(this);
            newHolder.textView = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(newHolder);
        }
        ItemHolder2 holder = (ItemHolder2) convertView.getTag();
        // The cast assumes each menu item is a String; any other type throws ClassCastException
        // here.
        holder.textView.setText((String) activity.menuItems.get(position));
        return convertView;
    }
}
