// Stand-in for the com.fo.export log helper of the maker's framework, which no registry serves:
// writes to android.util.Log; w() takes a String.format pattern.
package com.fo.export.util;

import android.util.Log;

import java.util.IllegalFormatException;

public class DLog {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void w(String tag, String format, Object... args) {
		String msg = String.valueOf(format);
		if (args.length > 0) {
			try {
				msg = String.format(format, args);
			} catch (IllegalFormatException e) {
				// keep the pattern as it is
			}
		}
		Log.w(tag, msg);
	}
}
