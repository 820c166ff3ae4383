package com.mellefen.ui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds AlwaysMarqueeTextView$SavedState from a parcel; newArray returns an array of the
 * requested size.
 */
final class SavedStateCreator
  implements Parcelable.Creator
{
  public final Object createFromParcel(Parcel parcel)
  {
    return new AlwaysMarqueeTextView$SavedState(parcel);
  }

  public final Object[] newArray(int size)
  {
    return new AlwaysMarqueeTextView$SavedState[size];
  }
}
