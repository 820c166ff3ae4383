/*
 * Supplies list rows for choosing members of a GroupTalkActivity. The row count comes from
 * memberCount, and each row shows a member's display name with a checkbox. The checkbox state is
 * read from checkedStates, keyed by position. checkedStates is filled once in the constructor, so
 * its keys cover positions 0 to memberCount - 1 as they stood then.
 */
package com.mellefen.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velvozo.protocol.GroupUserInfoReply;

import java.util.HashMap;
import java.util.Map;

final class GroupManChoiceAdapter extends BaseAdapter {
    /**
     * Maps an Integer position to a Boolean check state. It is package-visible, so other code in
     * this package can read or change the flags.
     */
    Map checkedStates;
    private GroupTalkActivity activity;
    private PocApp app;
    private LayoutInflater inflater;

    public GroupManChoiceAdapter(GroupTalkActivity activity, Activity context, PocApp pocApp) {
        this.activity = activity;
        this.app = pocApp;
        this.checkedStates = new HashMap();
        // Every position starts unchecked. For example, memberCount 3 gives keys 0, 1 and 2, all
        // false.
        for (int i = 0; i < activity.memberCount; i++) {
            this.checkedStates.put(i, false);
        }
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getCount() {
        return this.activity.memberCount;
    }

    @Override
    public final Object getItem(int position) {
        Object obj;
        try {
            // Any exception from get, such as an index out of range, yields null instead of being
            // thrown.
            obj = this.activity.members.get(position);
        } catch (Exception e) {
            obj = null;
        }
        return obj;
    }

    @Override
    public final long getItemId(int position) {
        return (long) position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        View itemView;
        ContactCheckHolder holder;
        try {
            // A recycled row already carries its ContactCheckHolder as its tag. A new row is
            // inflated, and its holder is stored with setTag so later reuse can find it.
            if (view != null) {
                itemView = view;
                holder = (ContactCheckHolder) view.getTag();
            } else {
                itemView = this.inflater.inflate(R.layout.add_grpman_choice, (ViewGroup) null);
                try {
                    holder = new ContactCheckHolder(this);
                    holder.nameView = (TextView) itemView.findViewById(R.id.name);
                    holder.checkView = (CheckBox) itemView.findViewById(R.id.multibox);
                    itemView.setTag(holder);
                } catch (Exception e) {
                    // If building the holder throws, the freshly inflated row is returned without
                    // its name or check state set.
                    return itemView;
                }
            }
        } catch (Exception e) {
            return view;
        }
        // Binding errors are swallowed. For example, a position without a key in checkedStates
        // gives null, unboxing it throws, and the row keeps its earlier text and check state.
        try {
            holder.nameView.setText(((GroupUserInfoReply) this.activity.members.get(position)).user.getDisplayName());
            holder.checkView.setChecked(((Boolean) this.checkedStates.get(position)).booleanValue());
        } catch (Exception e) {
        }
        return itemView;
    }
}
