/*
 * Plain holder for the four views of one member row: avatar, name, status icon and selection box,
 * filled in and read elsewhere.
 */
package com.mellefen.ui;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class SessionMemberViewHolder
{
  private SessionMemberActivity activity;
  public ImageView avatarView;
  public TextView nameView;
  public ImageView statusView;
  public CheckBox selectView;

  SessionMemberViewHolder(SessionMemberActivity activity)
  {
    this.activity = activity;
  }
}
