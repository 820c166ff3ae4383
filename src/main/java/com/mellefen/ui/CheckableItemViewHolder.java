/*
 * Plain holder of the checkbox, icon and title views of one row, keeping the LinkManForMulAdapter
 * it was built with as owner.
 */
package com.mellefen.ui;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class CheckableItemViewHolder
{
  public CheckBox checkBox;
  public ImageView icon;
  public TextView titleView;
  private LinkManForMulAdapter owner;

  CheckableItemViewHolder(LinkManForMulAdapter adapter)
  {
    this.owner = adapter;
  }
}
