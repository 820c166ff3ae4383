/*
 * Caches the icon, info and title views for a FileSendListAdapter row; the owning adapter is only
 * stored.
 */
package com.mellefen.ui;

import android.widget.ImageView;
import android.widget.TextView;

final class GroupViewHolder
{
  public ImageView icon;
  public TextView info;
  public TextView title;
  private FileSendListAdapter owner;

  GroupViewHolder(FileSendListAdapter adapter)
  {
    this.owner = adapter;
  }
}
