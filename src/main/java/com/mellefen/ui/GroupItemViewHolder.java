/*
 * Caches the icon, summary and title views for a SettingListAdapter row; the owning adapter is
 * only stored.
 */
package com.mellefen.ui;

import android.widget.ImageView;
import android.widget.TextView;

final class GroupItemViewHolder
{
  public ImageView icon;
  public TextView summaryView;
  public TextView titleView;
  private SettingListAdapter owner;

  GroupItemViewHolder(SettingListAdapter adapter)
  {
    this.owner = adapter;
  }
}
