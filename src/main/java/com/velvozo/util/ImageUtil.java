package com.velvozo.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public final class ImageUtil {
    /** A grey copy of the icon, shown for an offline user. */
    public static Bitmap convert(Bitmap icon) {
        if (icon == null) {
            return null;
        }
        Bitmap grey = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(grey).drawBitmap(icon, 0, 0, paint);
        return grey;
    }
}
