/*
 * List adapter for a group's members that reads the activity's member list and item count. Each
 * row shows a name, an avatar and a signature, with the current user marked as self and the leader
 * marked as leader. The row count is the activity's itemCount rather than the list size.
 * Out-of-range lookups are caught, which gives null items or unfilled rows.
 */
package com.mellefen.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvozo.protocol.GroupUserInfoReply;

import java.util.List;

final class GroupMemberAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private PocApp app;
	private GroupManListActivity activity;
	private List members = null;

	public GroupMemberAdapter(GroupManListActivity activity,
			Activity context, PocApp app) {
		this.activity = activity;
		this.app = app;
		// Only the list reference is taken here, so if the activity later assigns a new list to
		// memberList, this adapter does not see it.
		this.members = activity.memberList;
		this.inflater = LayoutInflater.from(context);
	}

	public final int getCount() {
		return activity.itemCount;
	}

	public final Object getItem(int position) {
		Object object = null;
		try {
			object = members.get(position);
		} catch (Exception exception) {
		}
		return object;
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		ContactItemViewHolder holder = null;
		try {
			// A new row inflates the layout and stores its three views in a holder set as the tag,
			// and a recycled row reuses that holder.
			if (vi == null) {
				vi = inflater.inflate(R.layout.group, null);

				holder = new ContactItemViewHolder(this);
				holder.nameText = (TextView) vi.findViewById(R.id.name);// 标题
				holder.avatar = (ImageView) vi.findViewById(R.id.img);// 图片
				holder.infoText = (TextView) vi.findViewById(R.id.info);

				vi.setTag(holder);

			} else {
				holder = (ContactItemViewHolder) vi.getTag();
			}
			try {

				if (members != null && activity.itemCount > 0
						&& activity.itemCount > position) {
					GroupUserInfoReply vsr = (GroupUserInfoReply) members
							.get(position);

					String name = app.manager.userSession.contact.getDisplayName();
					String status;
					// Other members show their own name, avatar and signature. The user's own row
					// uses the session contact's data with a self suffix, and an empty status when
					// it has no signature.
					if (vsr.userId != app.manager.userSession.contact.userId) {
						name = vsr.user.getDisplayName();
						holder.avatar.setImageBitmap(vsr.user.getAvatar());
						status = vsr.user.signature;
					} else {
						name = app.manager.userSession.contact
								.getDisplayName();
						name += "(本人)";
						holder.avatar.setImageBitmap(app.manager.userSession.contact
								.getAvatar());
						status = app.manager.userSession.contact != null
								&& app.manager.userSession.contact.signature != null ? app.manager.userSession.contact.signature
								: "";
					}
					// memberType 1 appends the leader suffix after any self suffix, so a user who
					// leads the group reads name(本人)(组长).
					if (vsr.memberType == 1) {
						name += "(组长)";
					}
					holder.nameText.setText(name);
					holder.infoText.setText(status);
				}
			} catch (Exception exception) {
			}
		} catch (Exception localException1) {

		}
		return vi;
	}
}
