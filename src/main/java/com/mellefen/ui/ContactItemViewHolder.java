/*
 * Caches the avatar, info and name views for a GroupMemberAdapter row; the owning adapter is only
 * stored.
 */
package com.mellefen.ui;

import android.widget.ImageView;
import android.widget.TextView;

final class ContactItemViewHolder
{
  public ImageView avatar;
  public TextView infoText;
  public TextView nameText;
  private GroupMemberAdapter owner;

  ContactItemViewHolder(GroupMemberAdapter adapter)
  {
    this.owner = adapter;
  }
}
