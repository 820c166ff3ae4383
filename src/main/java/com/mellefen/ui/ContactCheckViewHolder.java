package com.mellefen.ui;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the avatar, checkbox and name views for a GroupNewAdapter row. The owner is only stored.
 */
final class ContactCheckViewHolder
{
  public ImageView avatar;
  public CheckBox checkBox;
  public TextView name;
  private GroupNewAdapter owner;

  ContactCheckViewHolder(GroupNewAdapter paramGroupNewAdapter)
  {
    this.owner = paramGroupNewAdapter;
  }
}
