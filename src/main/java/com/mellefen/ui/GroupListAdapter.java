/*
 * Feeds the group list screen, taking the row count from the activity's itemCount but the row
 * contents from the manager's groupList, so the two must stay in step. Each row shows the group
 * name, an icon chosen by group type, and the member total next to how many members have online
 * state 2. Rows are recycled through an ExpandGroupHolder kept in the view's tag.
 */
package com.mellefen.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvozo.protocol.GroupInfo;
import com.velvozo.protocol.GroupUserInfoReply;

final class GroupListAdapter extends BaseAdapter
{
  private GroupListActivity activity;
  private PocApp app;
  private LayoutInflater inflater;

  public GroupListAdapter(GroupListActivity activity, Context context, PocApp app)
  {
    this.activity = activity;
    this.app = app;
    this.inflater = LayoutInflater.from(context);
  }

  public final int getCount()
  {
    // Comes from the activity, not groupList.size(); getView reads groupList by position, so
    // itemCount must not exceed that list's size.
    return this.activity.itemCount;
  }

  public final Object getItem(int position)
  {
    Object localObject1 = null;
    try
    {
      // Positions at or past itemCount give null, and any exception from the lookup, such as from
      // a null groupList, is swallowed so null is returned.
      localObject1 = position < this.activity.itemCount ? this.app.manager.groupList.get(position) : null;
    }
    catch (Exception localException)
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
    int m = 0;
    View localView;
    ExpandGroupHolder localExpandGroupHolder;
    if (convertView == null)
    {
      // A fresh row inflates the group layout once and keeps its three views in the holder, which
      // recycled rows recover later through getTag.
      localView = this.inflater.inflate(R.layout.group, null);
      localExpandGroupHolder = new ExpandGroupHolder(this);
      localExpandGroupHolder.titleView = ((TextView)localView.findViewById(R.id.name));
      localExpandGroupHolder.countView = ((TextView)localView.findViewById(R.id.info));
      localExpandGroupHolder.iconView = ((ImageView)localView.findViewById(R.id.img));
      localView.setTag(localExpandGroupHolder);
    }
    else
    {
      localExpandGroupHolder = (ExpandGroupHolder)convertView.getTag();
      localView = convertView;
    }
    // With a null list or a zero count, the row is returned without any text or icon being set.
    if ((this.app.manager.groupList != null) && (this.activity.itemCount > 0))
    {
      localExpandGroupHolder.titleView.setText(((GroupInfo)this.app.manager.groupList.get(position)).groupName);
      // Type 0 gets the sysgroup icon and every other type the plain group icon; the bitmap is
      // decoded again on each bind.
      if (((GroupInfo)this.app.manager.groupList.get(position)).groupType == 0)
        localExpandGroupHolder.iconView.setImageBitmap(BitmapFactory.decodeResource(this.app.getResources(), R.drawable.sysgroup));
      else
        localExpandGroupHolder.iconView.setImageBitmap(BitmapFactory.decodeResource(this.app.getResources(), R.drawable.group));
      int i = ((GroupInfo)this.app.manager.groupList.get(position)).members.size();
      // count the members whose online state is 2 (online)
      for (int j = 0; j < i; j++)
      {
        if (((GroupUserInfoReply)((GroupInfo)this.app.manager.groupList.get(position)).members.get(j)).user.getOnlineState() == 2)
          m++;
      }
      // Example: 5 members with 2 online renders as "5个组成员     2个在线".
      localExpandGroupHolder.countView.setText(new StringBuilder(String.valueOf(((GroupInfo)this.app.manager.groupList.get(position)).members.size())).append("个组成员     ").append(m).append("个在线").toString());
      return localView;
    }
    return localView;
  }
}
