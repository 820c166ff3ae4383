/*
 * Supplies rows for the contact list screen from LinkmanListActivity's filteredContacts, with
 * contactCount as the row count, so the activity must keep the two in step. Each row shows a
 * display name and an avatar bitmap, with its child views cached in a ContactViewHolder kept as
 * the row's tag.
 */
package com.mellefen.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import com.velvozo.protocol.RelationUserInfoResponse;

final class LinkmanListAdapter extends BaseAdapter
{
  public LinkmanListAdapter(LinkmanListActivity activity, Activity context, PocApp app)
  {
    this.activity = activity;
	this.app = app;
    this.inflater = LayoutInflater.from(context);
  }

  public final int getCount()
  {
    return this.activity.contactCount;
  }

  public final Object getItem(int position)
  {
    // Returns null instead of throwing when the position has no entry.
    Object localObject1 = null;
    try
    {
      Object localObject2 = this.activity.filteredContacts.get(position);
      localObject1 = localObject2;
    }
    catch (Exception exception)
    {
    }
    return localObject1;
  }

  public final long getItemId(int position)
  {
    return position;
  }

  public final View getView(int position, View convertView, ViewGroup parent)
  {
    View localView = convertView;
    ContactViewHolder holder;
    try
    {
        if (convertView != null)
        {
          holder = (ContactViewHolder)convertView.getTag();
        }
        else
        {
          localView = this.inflater.inflate(R.layout.linkman, null);
          holder = new ContactViewHolder(this);
          holder.nameText = ((TextView)localView.findViewById(R.id.text));
          holder.avatar = ((ImageView)localView.findViewById(R.id.img));
          localView.setTag(holder);
        }
        // Binding is skipped when the list is null or the count is zero. Any exception is caught
        // and the view is returned as it stands.
        if ((this.activity.filteredContacts != null) && (this.activity.contactCount > 0))
        {
          RelationUserInfoResponse info = (RelationUserInfoResponse)this.activity.filteredContacts.get(position);
          holder.nameText.setText(info.user.getDisplayName());
          holder.avatar.setImageBitmap(info.user.getAvatar());
        }
    }
    catch (Exception exception)
    {
    }
    return localView;
  }
  
  private LinkmanListActivity activity;
  private PocApp app;
  private LayoutInflater inflater;
}
