/*
 * Resolves an image tag source for Html by parsing it as a decimal drawable resource id and
 * loading it from the activity's resources, bounded at its intrinsic size so the text layout can
 * place it.
 */
package com.mellefen.ui;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;

final class TalkSessionDrawableGetter implements Html.ImageGetter {
    private TalkSessionActivity activity;

    TalkSessionDrawableGetter(final TalkSessionActivity talksessionactivity) {
        activity = talksessionactivity;
    }

    @Override
    public final Drawable getDrawable(final String source) {
        // A source that is not a decimal integer throws NumberFormatException out of the getter.
        final int i = Integer.parseInt(source);
        final Resources resources = activity.getResources();
        final Drawable drawable = resources.getDrawable(i);
        final int j = drawable.getIntrinsicWidth();
        final int k = drawable.getIntrinsicHeight();
        drawable.setBounds(0, 0, j, k);
        return drawable;
    }
}
