/*
 * Holds the text view of one LinkmanMenuAdapter row.
 */
package com.mellefen.ui;

import android.widget.TextView;

final class ItemHolder
{
  ItemHolder(LinkmanMenuAdapter adapter)
  {
    this.owner = adapter;
  }

  public TextView textView;
  private LinkmanMenuAdapter owner;
}
