/*
 * Html image getter that reads each source as a decimal resource id and returns that drawable
 * sized to its intrinsic width and height; a non-numeric source throws NumberFormatException.
 */
package com.mellefen.ui;

import android.graphics.drawable.Drawable;
import android.text.Html;

final class TalkSessionImageGetter implements Html.ImageGetter {
    private TalkSessionActivity activity;

    TalkSessionImageGetter(final TalkSessionActivity context) {
        activity = context;
    }

    @Override
    public final Drawable getDrawable(final String source) {
        final int i = Integer.parseInt(source);
        final Drawable drawable = activity.getResources().getDrawable(i);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

}
