/*
 * Static helpers for picture files, bitmaps, screen metrics and location. A path from
 * generateTakePictureFilePath can be passed to scaneImageFile once a picture is written there.
 * isMainland reads coordinates in the text form ConfigUtility.setCoordinate stores.
 */
package com.calterio.wengweng.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.calterio.wengweng.common.gpsconvert.GPSHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WengUtils {

	/**
	 * The counter appended to file names. All calls share it, it only increases, and it changes
	 * only under the class lock of generateTakePictureFilePath.
	 */
	private static int sPictureSeq = 0;

	/**
	 * A new .jpg path in the WengWeng folder on external storage; the folder is created.
	 */
	public static synchronized String generateTakePictureFilePath() {
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WengWeng");
		// The result is ignored because mkdirs also returns false when the folder already exists.
		dir.mkdirs();
		// Locale.US keeps the digits ASCII whatever the device language is.
		String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		File file;
		// Names within one second differ by the counter, e.g. IMG_<stamp>_0.jpg and then
		// IMG_<stamp>_1.jpg. The loop also steps past any name already on disk, and synchronized
		// keeps the counter and the check to one caller at a time.
		do {
			file = new File(dir, "IMG_" + time + "_" + (sPictureSeq++) + ".jpg");
		} while (file.exists());
		return file.getAbsolutePath();
	}

	/**
	 * Height of the status bar in px, 0 when the system does not name one.
	 */
	public static int getStatusBarHight(Context context) {
		Resources res = context.getResources();
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when no such resource exists, and 0 is never a valid resource
		// id.
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}

	public static void recycleBitmap(Bitmap bitmap) {
		// Null and already-recycled bitmaps are skipped, so calling this twice on one bitmap is
		// harmless.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	public static Bitmap decodeResource(Resources res, int id) {
		return BitmapFactory.decodeResource(res, id);
	}

	/**
	 * Lets the media scanner add a saved picture to the gallery.
	 */
	public static void scaneImageFile(Context context, String path) {
		// With null mime types the scanner infers the type from the file extension, and the null
		// callback means no notice when scanning finishes.
		MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
	}

	/**
	 * True when the stored point lies in mainland China; false when there is none or it is not a
	 * number.
	 */
	public static boolean isMainland(String lat, String lng) {
		// parseDouble(null) throws NullPointerException, and "" or "abc" throw
		// NumberFormatException. So a missing or malformed value, such as
		// ConfigUtility.getString's "" default, gives false: isMainland("", "121.4") is false.
		try {
			return GPSHelper.isInChina(Double.parseDouble(lat), Double.parseDouble(lng));
		} catch (NullPointerException e) {
			return false;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
