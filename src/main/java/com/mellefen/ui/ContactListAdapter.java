package com.mellefen.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import com.velvozo.protocol.UserInfo;

/**
 * Adapter over the current session members. checkedStates is shared with the caller, holds 1 for a
 * selected row, and must be at least as long as the member list.
 */
final class ContactListAdapter extends BaseAdapter
{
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
    // Ids are plain positions.
    return position;
  }

  public final View getView(int position, View convertView, ViewGroup parent)
  {
    View view;
    ItemViewHolder localItemViewHolder;
    // Row setup, including the single-member rule below, runs only when a view is inflated.
    // Recycled views keep their setup.
    if (convertView == null)
    {
      view = this.inflater.inflate(R.layout.dialoglistcontent, null);
      localItemViewHolder = new ItemViewHolder(this);
      localItemViewHolder.nameText = (TextView)view.findViewById(R.id.friendname);
      localItemViewHolder.timeText = (TextView)view.findViewById(R.id.friendsex);
      localItemViewHolder.icon = (ImageView)view.findViewById(R.id.friendimg);
      localItemViewHolder.checkBox = ((CheckBox)view.findViewById(R.id.userlistcheck));
      // a single member is always selected and cannot be unchecked
      if (AppState.pttData.info.items.size() == 1)
      {
        this.checkedStates[position] = 1;
        localItemViewHolder.checkBox.setVisibility(View.GONE);
      }
      view.setTag(localItemViewHolder);
    }
    else
    {
      localItemViewHolder = (ItemViewHolder)convertView.getTag();
      view = convertView;
    }
    UserInfo localChatUser = (UserInfo)AppState.pttData.info.items.get(position);
    // Label is the display name with the user id in brackets, e.g. "name(42)".
    String str = new StringBuilder(String.valueOf(localChatUser.getDisplayName())).append("(").append(localChatUser.userId).append(")").toString();
    localItemViewHolder.nameText.setText(str);
    localItemViewHolder.icon.setImageBitmap(AppState.getIconBitmap(localChatUser.getAvatarIndex()));
    // getOnlineState 0 selects the first label; any other value selects the second.
    if (localChatUser.getOnlineState() == 0)
      localItemViewHolder.timeText.setText("男");
    else
      localItemViewHolder.timeText.setText("女");
    localItemViewHolder.checkBox.setOnCheckedChangeListener(null);
    localItemViewHolder.checkBox.setChecked(this.checkedStates[position] == 1);
    // A new listener is attached on every bind, so a recycled check box writes to this row's slot
    // rather than its old one.
    localItemViewHolder.checkBox.setOnCheckedChangeListener(new CheckedArrayListener(this, this.checkedStates, position));
    return view;
  }
}
