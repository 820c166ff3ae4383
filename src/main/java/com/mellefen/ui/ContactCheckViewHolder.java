package com.mellefen.ui;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the name, icon and checkbox views for a GroupNewAdapter row. The owner is only stored.
 */
final class ContactCheckViewHolder
{
  public TextView nameView;
  public ImageView iconView;
  public CheckBox checkBox;
  private GroupNewAdapter owner;

  ContactCheckViewHolder(GroupNewAdapter adapter)
  {
    this.owner = adapter;
  }
}
