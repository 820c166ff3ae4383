/*
 * List adapter that shows each string in the owning activity's items list as one row of the
 * linkman_menuitem layout. Count and items are read from that list on every call, so the activity
 * must call notifyDataSetChanged after changing it. Rows are recycled through a holder kept in
 * each view's tag.
 */
package com.mellefen.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

final class ContactMenuAdapter extends BaseAdapter {
    private ContactMenuActivity activity;

    private LayoutInflater inflater;

    public ContactMenuAdapter(ContactMenuActivity activity, Activity context) {
        super();
        this.activity = activity;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getCount() {
        return this.activity.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.activity.items.get(position);
    }

    @Override
    public final long getItemId(int id) {
        // The row position doubles as its id, so ids shift whenever items are inserted or removed.
        return id;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;
        TextHolder holder;

        // A row is inflated and its name TextView cached in the tag only when no recycled view is
        // offered; a recycled row reuses the holder it already carries.
        if (convertView == null) {
            view = inflater.inflate(R.layout.linkman_menuitem, null);
            holder = new TextHolder(this);
            holder.textView = (TextView) view.findViewById(R.id.name);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (TextHolder) convertView.getTag();
        }

        holder.textView.setText((String) this.activity.items.get(position));
        return view;
    }
}
