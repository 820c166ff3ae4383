package com.mellefen.ui;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder for one GroupNewAdapter row: name, icon and checkbox.
 */
final class ContactCheckViewHolder
{
  public TextView nameView;
  public ImageView iconView;
  public CheckBox checkBox;
  private GroupNewAdapter owner;

  ContactCheckViewHolder(GroupNewAdapter owner)
  {
    this.owner = owner;
  }
}
