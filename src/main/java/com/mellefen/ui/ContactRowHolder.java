/*
 * Row view holder that keeps the check box, icon and name views of a ContactNewSesAdapter row,
 * together with that adapter.
 */
package com.mellefen.ui;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class ContactRowHolder
{
  public CheckBox checkView;
  public ImageView iconView;
  public TextView nameView;
  private ContactNewSesAdapter owner;

  ContactRowHolder(ContactNewSesAdapter adapter)
  {
    this.owner = adapter;
  }
}
