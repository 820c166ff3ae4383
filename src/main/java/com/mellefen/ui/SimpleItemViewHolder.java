/*
 * Holder of one row's title and icon views, keeping the SessionMemberAdapter it was built with as
 * owner.
 */
package com.mellefen.ui;

import android.widget.ImageView;
import android.widget.TextView;

final class SimpleItemViewHolder
{
  public TextView titleView;
  public ImageView icon;
  private SessionMemberAdapter owner;

  SimpleItemViewHolder(SessionMemberAdapter sessionMemberAdapter)
  {
    this.owner = sessionMemberAdapter;
  }
}
