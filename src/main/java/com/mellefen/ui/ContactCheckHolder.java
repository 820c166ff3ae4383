/*
 * Row view holder that pairs a check box and a name text with the GroupManChoiceAdapter that
 * created it.
 */
package com.mellefen.ui;

import android.widget.CheckBox;
import android.widget.TextView;

final class ContactCheckHolder
{
  public CheckBox checkView;
  public TextView nameView;
  private GroupManChoiceAdapter owner;

  ContactCheckHolder(GroupManChoiceAdapter adapter)
  {
    this.owner = adapter;
  }
}
