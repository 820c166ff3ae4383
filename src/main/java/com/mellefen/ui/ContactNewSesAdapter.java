/*
 * Feeds a list of ContactNode entries, the children of the activity's contactTree, with a title,
 * an icon and an optional checkbox in each row. The row count comes from the activity's itemCount.
 * Selection lives in the activity's checkStates array, indexed by position, which getView both
 * reads and overwrites. Only user nodes (type 1) get a visible box: their avatar comes from
 * AppState.findContact, and a user whose online state is 1 gets a disabled box and a stored 0.
 * Every other node gets the group icon, a hidden box and a stored 0.
 */
package com.mellefen.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvozo.protocol.UserInfo;
import com.velvozo.protocol.ContactNode;

final class ContactNewSesAdapter extends BaseAdapter {
    private ContactNewSesActivity activity;
    private PocApp app;
    private LayoutInflater inflater;

    public ContactNewSesAdapter(ContactNewSesActivity contactNewSesActivity, Context context, PocApp pocApp) {
        this.activity = contactNewSesActivity;
        this.app = pocApp;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getCount() {
        return this.activity.itemCount;
    }

    @Override
    public final Object getItem(int position) {
        try {
            // Returns null instead of throwing when the position is outside the children list or
            // the tree is absent.
            return this.activity.contactTree.children.get(position);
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
            ContactRowHolder holder;
            if (convertView != null) {
                holder = (ContactRowHolder) convertView.getTag();
            } else {
                convertView = this.inflater.inflate(R.layout.add_grpman_choice_new, (ViewGroup) null);
                holder = new ContactRowHolder(this);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.iconView = (ImageView) convertView.findViewById(R.id.img);
                holder.checkView = (CheckBox) convertView.findViewById(R.id.multibox);
                convertView.setTag(holder);
            }
            // The row is cleared before binding, so a row whose binding throws shows no stale data.
            holder.nameView.setText("");
            holder.iconView.setImageBitmap(null);
            holder.checkView.setChecked(false);
            holder.checkView.setVisibility(View.GONE);
            ContactNode node = (ContactNode) this.activity.contactTree.children.get(position);
            holder.nameView.setText(node.getTitle());
            if (node.getType() == 1) {
                // Round-trips the node name through Long.parseLong, so a name of "007" is looked
                // up as "7". A non-numeric name throws NumberFormatException, and a missing
                // contact throws on getAvatar. In both cases the catch leaves the row as blanked
                // above.
                UserInfo chatUser = AppState.findContact(String.valueOf(Long.parseLong(node.getName())));
                holder.iconView.setImageBitmap(chatUser.getAvatar());
                // Online state 1 forces the stored selection to 0, so such a user is not left
                // selected even if it was checked before.
                if (chatUser.getOnlineState() == 1) {
                    this.activity.checkStates[position] = 0;
                    holder.checkView.setEnabled(false);
                    holder.checkView.setChecked(false);
                } else {
                    holder.checkView.setEnabled(true);
                    // Any nonzero stored value shows as checked.
                    if (this.activity.checkStates[position] == 0) {
                        holder.checkView.setChecked(false);
                    } else {
                        holder.checkView.setChecked(true);
                    }
                }
                holder.checkView.setVisibility(View.VISIBLE);
            } else {
                // Decodes the group drawable on every bind and stores 0 for this position each
                // time the row is bound.
                holder.iconView.setImageBitmap(BitmapFactory.decodeResource(this.app.getResources(), R.drawable.group));
                this.activity.checkStates[position] = 0;
                holder.checkView.setChecked(false);
                holder.checkView.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
        }
        return convertView;
    }
}
