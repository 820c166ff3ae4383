/*
 * Mirrors one checkbox into one slot of a shared int array, writing 1 when checked and 0 when
 * unchecked, so the array holder can read every row's selection by index.
 */
package com.mellefen.ui;

import android.widget.CompoundButton;

final class CheckedArrayListener
  implements CompoundButton.OnCheckedChangeListener
{
  private ContactListAdapter adapter;
  private final int index;
  private final int[] values;

  CheckedArrayListener(ContactListAdapter adapter, int[] values, int index)
  {
    this.adapter = adapter;
    this.values = values;
    this.index = index;
  }

  public final void onCheckedChanged(CompoundButton button, boolean isChecked)
  {
    if (isChecked)
      this.values[this.index] = 1;
    else
      this.values[this.index] = 0;
  }
}
