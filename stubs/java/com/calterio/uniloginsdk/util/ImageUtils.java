/*
 * Stand-in for the sign-in SDK's com.calterio.uniloginsdk.util.ImageUtils (its photo helper).
 */
package com.calterio.uniloginsdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class ImageUtils {

	/**
	 * The photo at path, sampled down while its longer side stays at least size, then scaled so
	 * that side is size (smaller photos are left as they are). Null when the file is unreadable.
	 */
	public static Bitmap decodeRoundAdjustPhotoFile(String path, int size) {
		if (path == null || !new File(path).canRead()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int longer = Math.max(opts.outWidth, opts.outHeight);
		if (longer <= 0 || size <= 0) {
			return null;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 1;
		while (longer / (opts.inSampleSize * 2) >= size) {
			opts.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			return null;
		}
		longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longer <= size) {
			return bitmap;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() * size / longer),
				Math.max(1, bitmap.getHeight() * size / longer), true);
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}
}
