/*
 * Group row view holder with count text, icon and title views for a GroupListAdapter, which it
 * references.
 */
package com.mellefen.ui;

import android.widget.ImageView;
import android.widget.TextView;

final class ExpandGroupHolder
{
  public TextView countView;
  public ImageView iconView;
  public TextView titleView;
  private GroupListAdapter owner;

  ExpandGroupHolder(GroupListAdapter adapter)
  {
    this.owner = adapter;
  }
}
