/*
 * Feeds a checkbox list of an AddGroupManActivity's members. getCount returns the activity's
 * memberCount, getItem and getView read its members list, and each row's checked state comes from
 * checkStates, keyed by row position. checkStates holds one false entry per position after
 * construction and again after resetChecks, and both read memberCount at the moment they run.
 */
package com.mellefen.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velvozo.protocol.RelationUserInfoResponse;

import java.util.HashMap;
import java.util.Map;

final class AddGroupManAdapter extends BaseAdapter {
    private AddGroupManActivity activity;
    private PocApp app;
    /**
     * Maps row position to a Boolean checked flag. It is package-visible, so other classes in the
     * package can read and change flags directly.
     */
    Map checkStates;
    private LayoutInflater inflater;

    public AddGroupManAdapter(AddGroupManActivity addGroupManActivity, Activity activity2, PocApp pocApp) {
        this.activity = addGroupManActivity;
        this.app = pocApp;
        this.checkStates = new HashMap();
        // Seeds one false flag for each position from 0 to memberCount-1. With memberCount 3 the
        // map becomes {0=false, 1=false, 2=false}.
        for (int i = 0; i < addGroupManActivity.memberCount; i++) {
            this.checkStates.put(i, false);
        }
        this.inflater = LayoutInflater.from(activity2);
    }

    /**
     * Replaces the map with a new one that holds false for every current position, dropping all
     * earlier selections. A memberCount that has grown since construction gets entries for its new
     * positions here.
     */
    public final void resetChecks() {
        this.checkStates = null;
        this.checkStates = new HashMap();
        for (int i = 0; i < this.activity.memberCount; i++) {
            this.checkStates.put(i, false);
        }
    }

    @Override
    public final int getCount() {
        return this.activity.memberCount;
    }

    @Override
    public final Object getItem(int position) {
        // An out-of-range position, or a missing members list, returns null instead of throwing.
        try {
            return this.activity.members.get(position);
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    public final long getItemId(int position) {
        return (long) position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        try {
            ContactListItemHolder holder;
            // A recycled row carries its holder as its tag, so findViewById runs only when a row
            // is first inflated.
            if (convertView != null) {
                holder = (ContactListItemHolder) convertView.getTag();
            } else {
                convertView = this.inflater.inflate(R.layout.add_grpman_choice, (ViewGroup) null);
                holder = new ContactListItemHolder(this);
                holder.text = (TextView) convertView.findViewById(R.id.name);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.multibox);
                convertView.setTag(holder);
            }
            RelationUserInfoResponse relationUserInfoResponse = (RelationUserInfoResponse) this.activity.members.get(position);
            holder.text.setText(relationUserInfoResponse.user.getDisplayName());
            // Unboxes the stored flag. A position with no entry throws NullPointerException, which
            // the catch below swallows, and the row is returned with the name already set.
            holder.checkBox.setChecked(((Boolean) this.checkStates.get(position)).booleanValue());
        } catch (Exception ex) {
        }
        return convertView;
    }
}
