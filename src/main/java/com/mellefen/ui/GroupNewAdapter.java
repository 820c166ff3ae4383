/*
 * Backs GroupNewActivity's member picker. The count comes from groupCount, rows come from
 * selectables, and checkbox state lives in the activity's checkedStates array, indexed by
 * position. Contact rows take name, avatar and online state from AppState.findContact. Other rows
 * read name and icon from app.manager.groupList at the same position and reset their checked state
 * to 0. Exceptions in lookup or binding are swallowed, so a bad row yields null or a partly filled
 * view.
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
import com.velvozo.protocol.GroupInfo;
import com.velvozo.protocol.ListItem;

/**
 * Lists activity.selectables when picking group members; type-1 entries get a checkbox, all others are shown
 * without one.
 */
final class GroupNewAdapter extends BaseAdapter {
    private GroupNewActivity activity;
    private LayoutInflater inflater;
    private PocApp app;
    public GroupNewAdapter(GroupNewActivity activity, Context context, PocApp pocApp)
    {
        this.activity = activity;
        this.app = pocApp;
        this.inflater = LayoutInflater.from(context);
    }

    public final int getCount() {
        return activity.groupCount;
    }

    /**
     * Returns null for positions at or past groupCount, for null entries, and when selectables.get
     * throws, for example on an index past its size.
     */
    public final Object getItem(int i) {
        Object o = null;
        try
        {
            if (i < activity.groupCount)
            {
                if (activity.selectables.get(i) != null)
                {
                    o =  activity.selectables.get(i);
                    return o;
                }
                o= null;
                return o;
            }
            o= null;
            return o;
        }
        catch (Exception e)
        {
        }
        return o;
    }

    public final long getItemId(int i) {
        return i;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ContactCheckViewHolder tag = null;
        try
        {
        if (view == null)
        {
            view = this.inflater.inflate(R.layout.add_grpman_choice_new, null);
            tag = new ContactCheckViewHolder(this);
            tag.nameView = ((TextView)view.findViewById(R.id.name));
            tag.iconView = ((ImageView)view.findViewById(R.id.img));
            tag.checkBox = ((CheckBox)view.findViewById(R.id.multibox));
            view.setTag(tag);
        }
        else{
            tag = (ContactCheckViewHolder)view.getTag();
        }

        // Both selectables and checkedStates are indexed by position, so each must hold at least
        // groupCount entries.
        ListItem listItem = (ListItem)this.activity.selectables.get(position);
            if(listItem.getType() == 1)
            {
                // The name is parsed as a long and printed back, so "007" looks up "7"; a
                // non-numeric name throws and leaves the row cleared.
                tag.nameView.setText("");
                tag.iconView.setImageBitmap(null);
                tag.checkBox.setChecked(false);
                UserInfo chatUser = AppState.findContact(String.valueOf(Long.parseLong(listItem.getName())));
                tag.nameView.setText(chatUser.getDisplayName());
                tag.iconView.setImageBitmap(chatUser.getAvatar());
                // Contacts with online state 1 are unchecked and disabled, and their stored state
                // is zeroed. Any other state restores the box from checkedStates and enables it.
                if (chatUser.getOnlineState() == 1)
                {
                    this.activity.checkedStates[position] = 0;
                    tag.checkBox.setEnabled(false);
                    tag.checkBox.setChecked(false);
                }
                else
                {
                    if (this.activity.checkedStates[position] == 0)
                        tag.checkBox.setChecked(false);
                    else
                        tag.checkBox.setChecked(true);
                    tag.checkBox.setEnabled(true);
                }
                tag.checkBox.setVisibility(View.VISIBLE);
            }else{
                // Group rows show the system-group icon for groupType 0 and the plain group icon
                // for any other type. The checkbox is hidden with GONE, so it takes no space in
                // the row.
                tag.nameView.setText(((GroupInfo)this.app.manager.groupList.get(position)).groupName);
                if (((GroupInfo)this.app.manager.groupList.get(position)).groupType == 0)
                    tag.iconView.setImageBitmap(BitmapFactory.decodeResource(this.app.getResources(), R.drawable.sysgroup));
                else
                    tag.iconView.setImageBitmap(BitmapFactory.decodeResource(this.app.getResources(), R.drawable.group));
                this.activity.checkedStates[position] = 0;
                tag.checkBox.setChecked(false);
                tag.checkBox.setVisibility(View.GONE);
            }
        }catch (Exception e)
        {
        }
        return view;
    }

}
