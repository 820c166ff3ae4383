package com.mellefen.ui;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class AlwaysMarqueeTextView$SavedState extends View.BaseSavedState {
	public float scrollOffset = 0.0f;
	public boolean scrolling = false;

	AlwaysMarqueeTextView$SavedState(Parcelable superState) {
		super(superState);
	}

	AlwaysMarqueeTextView$SavedState(Parcel in) {
		super(in);
		boolean[] flags = new boolean[1];
		in.readBooleanArray(flags);
		scrolling = flags[0];
		scrollOffset = in.readFloat();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeBooleanArray(new boolean[] { scrolling });
		out.writeFloat(scrollOffset);
	}

	public static final Parcelable.Creator<AlwaysMarqueeTextView$SavedState> CREATOR = new Parcelable.Creator<AlwaysMarqueeTextView$SavedState>() {
		public AlwaysMarqueeTextView$SavedState createFromParcel(Parcel in) {
			return new AlwaysMarqueeTextView$SavedState(in);
		}

		public AlwaysMarqueeTextView$SavedState[] newArray(int size) {
			return new AlwaysMarqueeTextView$SavedState[size];
		}
	};
}
