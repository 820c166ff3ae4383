/*
 * Holder of one row's icon, title and subtitle views, keeping a ContactGroupAdapter as owner.
 */
package com.mellefen.ui;

import android.widget.ImageView;
import android.widget.TextView;

final class ImageTextViewHolder
{
  public ImageView icon;
  public TextView titleView;
  public TextView subtitleView;
  private ContactGroupAdapter owner;

  ImageTextViewHolder(ContactGroupAdapter owner)
  {
    this.owner = owner;
  }
}
