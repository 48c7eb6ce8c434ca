// Stand-in for the com.fo.export image helper of the maker's framework, which no registry serves:
// decodes a photo file down-sampled and turned upright, saves a JPEG, rotates a bitmap.
package com.fo.export.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	private static final String TAG = "ImageUtils";

	/**
	 * Decodes the file with the largest power-of-two sample size that keeps its shorter side at least
	 * size pixels, rotated by its EXIF orientation. Null when it cannot be decoded.
	 */
	public static Bitmap decodeRoundAdjustPhotoFile(String path, int size) {
		if (path == null) {
			return null;
		}
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			int shorter = Math.min(opts.outWidth, opts.outHeight);
			int sample = 1;
			while (size > 0 && shorter / (sample * 2) >= size) {
				sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
			if (bitmap == null) {
				return null;
			}
			int degrees = 0;
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degrees = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degrees = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degrees = 270;
				break;
			}
			return rotate(bitmap, degrees, true);
		} catch (IOException e) {
			DLog.e(TAG, e.toString());
			return null;
		} catch (OutOfMemoryError e) {
			DLog.e(TAG, e.toString());
			return null;
		}
	}

	/** Writes the bitmap as a JPEG, making the parent folders. */
	public static boolean storeCapturedImage(Bitmap bitmap, String filePath) {
		if (bitmap == null || filePath == null) {
			return false;
		}
		File file = new File(filePath);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			DLog.e(TAG, e.toString());
			return false;
		}
	}

	/** The bitmap turned by degrees; the source is recycled when recycleSrc and a new bitmap was made. */
	public static Bitmap rotate(Bitmap src, int degrees, boolean recycleSrc) {
		if (src == null || degrees % 360 == 0) {
			return src;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		Bitmap result = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
		if (recycleSrc && result != src) {
			src.recycle();
		}
		return result;
	}
}
