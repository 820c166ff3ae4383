/*
 * Holds a custom avatar's metadata and lazily makes a small thumbnail from the JPEG cached under
 * avatarKey on external storage. getThumbnail keeps the result in thumbnail.
 */
package com.velvozo.protocol;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

public final class Avatar {

	public long userId;
	public String avatarKey;
	public long groupId;
	public Bitmap thumbnail;
	public String label;
	public int flags;

	public static String getAvatarPath(String cacheKey) {
		final String baseDir = "/sdcard/mypttdownload/";
		final String extension = ".jpg";
		return baseDir + cacheKey + extension;
	}

	private Bitmap createThumbnail() {
		try {
			final float resizeTarget = 64.0F;
			Bitmap original = BitmapFactory.decodeFile(getAvatarPath(avatarKey));
			float originalWidth = original.getWidth();
			float originalHeight = original.getHeight();
			Matrix matrix = new Matrix();
			// Only wider images are scaled, and the aspect ratio is kept. A 128×96 image gets
			// ratio 0.5 and becomes 64×48, while a 48-wide image keeps its size.
			if (originalWidth > resizeTarget) {
				float ratio = resizeTarget / originalWidth;
				matrix.postScale(ratio, ratio);
			}
			return Bitmap.createBitmap(original, 0, 0, (int) originalWidth, (int) originalHeight, matrix, false);
		} catch (Exception e) {
			return null;
		}
	}

	public final Bitmap getThumbnail() {
		// A null result is not cached, so the file is tried again on the next call.
		if (thumbnail == null) {
			try {
				this.thumbnail = createThumbnail();
			} catch (Exception e) {
				this.thumbnail = null;
			}
		}
		return (thumbnail != null) ? thumbnail : null;
	}
}
