package com.mellefen.ui;

import android.widget.CompoundButton;

/**
 * Records one checkbox's state as 1 or 0 in the shared values array at a fixed index.
 */
final class CheckedArrayListener
  implements CompoundButton.OnCheckedChangeListener
{
  private ContactListAdapter adapter;
  private final int index;
  private final int[] values;

  CheckedArrayListener(ContactListAdapter paramContactListAdapter, int[] paramArrayOfInt, int paramInt)
  {
    this.adapter = paramContactListAdapter;
    this.values = paramArrayOfInt;
    this.index = paramInt;
  }

  public final void onCheckedChanged(CompoundButton paramCompoundButton, boolean paramBoolean)
  {
    // The array is the caller's own object, so the adapter sees the change without any further
    // callback.
    if (paramBoolean)
      this.values[this.index] = 1;
    else
      this.values[this.index] = 0;
  }
}
