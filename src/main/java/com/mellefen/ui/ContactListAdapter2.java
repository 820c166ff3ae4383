/*
 * List adapter for ContactListActivity. The row count comes from the activity's contactCount, and
 * each row's data is the ResultInfo at the same index in app.manager.pendingRecords. A row
 * inflates R.layout.linkman once and keeps its views in a ContactViewHolder2 tag. Each bind shows
 * the record name beside a fixed contact icon.
 */
package com.mellefen.ui;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvozo.protocol.ResultInfo;

final class ContactListAdapter2 extends BaseAdapter{
    private ContactListActivity activity;
    private PocApp app;
    private LayoutInflater inflater;

    public ContactListAdapter2(ContactListActivity activity, Activity main, PocApp pocApp){
        this.activity = activity;
        this.app = pocApp;
        this.inflater = LayoutInflater.from(main);
    }

    public final int getCount(){
        // The count is not taken from pendingRecords, so contactCount must not exceed that list's
        // size or getItem and getView will index past it.
        return this.activity.contactCount;
    }

    public final Object getItem(int i) {
        return this.app.manager.pendingRecords.get(i);
    }

    public final long getItemId(int i) {
        return i;
    }

    public final View getView(int position, View view, ViewGroup parentView){
        ContactViewHolder2 holder;
        if(view == null){
            view = inflater.inflate(R.layout.linkman,null);
            holder = new ContactViewHolder2(this);
            holder.label = (TextView) view.findViewById(R.id.text);
            holder.avatar = (ImageView) view.findViewById(R.id.img);
            view.setTag(holder);
        }else
            holder = (ContactViewHolder2)view.getTag();

        // When pendingRecords is null or contactCount is zero, a recycled row keeps the text and
        // image it last showed.
        if((this.app.manager.pendingRecords != null) && (this.activity.contactCount > 0))
        {
            ResultInfo resultInfo = (ResultInfo)this.app.manager.pendingRecords.get(position);
            holder.label.setText(resultInfo.name);
            holder.avatar.setImageBitmap(BitmapFactory.decodeResource(this.app.getResources(), R.drawable.contact));
        }
        return view;
    }

}
