/*
 * List adapter that shows TalkSessionActivity's members as rows with a contact name and avatar;
 * each member is held as a numeric id string. getView reuses a recycled row through its
 * SimpleItemViewHolder tag, or inflates a new row and tags it. It then looks the id up with
 * AppState.findContact. getItem and getItemId return null and 0, so item-based list callbacks get
 * no data.
 */
package com.mellefen.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvozo.protocol.UserInfo;

final class SessionMemberAdapter extends BaseAdapter {
    private TalkSessionActivity activity;
    private Context context;

    public SessionMemberAdapter(TalkSessionActivity context2,
                                Context context) {
        activity = context2;
        this.context = context;
    }

    @Override
    public final int getCount() {
        // The count reads the live members list, so the adapter must be told when that list
        // changes.
        return activity.members.size();
    }

    @Override
    public final Object getItem(int arg0) {
        return null;
    }

    @Override
    public final long getItemId(int arg0) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        SimpleItemViewHolder sessionViewHolder = null;
        View sesionViewLayout = convertView;
        try {
            if (sesionViewLayout != null) {
                sessionViewHolder = (SimpleItemViewHolder)
                        sesionViewLayout.getTag();
            } else {
                // Inflating with a null parent means the row root's layout params are not applied.
                sesionViewLayout = LayoutInflater.from(context).inflate(R.layout.sessionmember, null);
                sessionViewHolder = new SimpleItemViewHolder(this);

                sessionViewHolder.titleView = ((TextView) sesionViewLayout
                        .findViewById(R.id.sessionname));
                sessionViewHolder.icon = ((ImageView) sesionViewLayout
                        .findViewById(R.id.sessionimg));
                sesionViewLayout.setTag(sessionViewHolder);
            }
            // Parsing and re-stringifying normalises the id: "007" is looked up as "7". A
            // non-numeric entry throws NumberFormatException.
            long sessionId = Long.valueOf((String) (activity.members.get(position))).longValue();


            UserInfo user = AppState.findContact(String.valueOf(sessionId));


            if (user != null) {
                // The title is the display name plus the raw stored id, e.g. Name(1001).
                String titleText = new StringBuilder(String
                        .valueOf(user.getDisplayName()))
                        .append("(").append(
                        ((String) activity.members
                                .get(position))
                                .toString()).append(")")
                        .toString();
                sessionViewHolder.titleView.setText(titleText);
                sessionViewHolder.icon.setImageBitmap(user.loadAvatar());
            } else {
                // Unknown ids get placeholder text and a cleared icon, so a recycled row does not
                // keep the previous member's picture.
                sessionViewHolder.titleView.setText("未知用户");
                sessionViewHolder.icon.setImageBitmap(null);
            }
        } catch (NumberFormatException e) {
            // On a bad id the row is returned unchanged; a recycled row keeps its earlier text.
            e.printStackTrace();
        }
        return sesionViewLayout;
    }
}
