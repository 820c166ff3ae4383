/*
 * List adapter that shows each member of AppState.pttData.info.items with an avatar, a "name(id)"
 * label, a status text and a check box. The check box state lives in the shared checkedStates
 * array. Rows are recycled through an ItemViewHolder kept in the view tag, and every check box
 * change goes to a CheckedArrayListener bound to that row's position.
 */
package com.mellefen.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import com.velvozo.protocol.UserInfo;

final class ContactListAdapter extends BaseAdapter
{
  /**
   * One slot per list position, where 1 means checked; it must have at least as many slots as
   * there are items.
   */
  private final int[] checkedStates;
  private LayoutInflater inflater = null;

  public ContactListAdapter(LayoutInflater inflater, int[] checkedStates)
  {
    this.checkedStates = checkedStates;
    this.inflater = inflater;
  }

  public final int getCount()
  {
    return AppState.pttData.info.items.size();
  }

  public final Object getItem(int position)
  {
    return AppState.pttData.info.items.get(position);
  }

  public final long getItemId(int position)
  {
    // Ids are plain positions, so they shift whenever the item list changes.
    return position;
  }

  public final View getView(int position, View convertView, ViewGroup parent)
  {
    View view;
    ItemViewHolder holder;
    if (convertView == null)
    {
      view = this.inflater.inflate(R.layout.dialoglistcontent, null);
      holder = new ItemViewHolder(this);
      holder.nameText = (TextView)view.findViewById(R.id.friendname);
      holder.timeText = (TextView)view.findViewById(R.id.friendsex);
      holder.icon = (ImageView)view.findViewById(R.id.friendimg);
      holder.checkBox = ((CheckBox)view.findViewById(R.id.userlistcheck));
      // a single member is always selected and cannot be unchecked
      if (AppState.pttData.info.items.size() == 1)
      {
        // This branch runs only when a row is first inflated, not when a recycled row is reused.
        this.checkedStates[position] = 1;
        holder.checkBox.setVisibility(View.GONE);
      }
      view.setTag(holder);
    }
    else
    {
      holder = (ItemViewHolder)convertView.getTag();
      view = convertView;
    }
    UserInfo localChatUser = (UserInfo)AppState.pttData.info.items.get(position);
    // The label is the display name followed by the user id in brackets; for example, name "ops"
    // and id 42 give "ops(42)".
    String str = new StringBuilder(String.valueOf(localChatUser.getDisplayName())).append("(").append(localChatUser.userId).append(")").toString();
    holder.nameText.setText(str);
    holder.icon.setImageBitmap(AppState.getIconBitmap(localChatUser.getAvatarIndex()));
    if (localChatUser.getOnlineState() == 0)
      holder.timeText.setText("男");
    else
      holder.timeText.setText("女");
    // The old listener is detached first, so setChecked on a recycled row does not report the new
    // state to the listener of the row's previous position.
    holder.checkBox.setOnCheckedChangeListener(null);
    holder.checkBox.setChecked(this.checkedStates[position] == 1);
    holder.checkBox.setOnCheckedChangeListener(new CheckedArrayListener(this, this.checkedStates, position));
    return view;
  }
}
