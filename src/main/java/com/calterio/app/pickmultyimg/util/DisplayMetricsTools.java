/*
 * Converts density-independent pixels to whole screen pixels, for code that sizes views directly.
 */
package com.calterio.app.pickmultyimg.util;

import android.content.Context;

public class DisplayMetricsTools {

	/**
	 * dp to pixels with the context's screen density, rounded to the nearest pixel.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// For example, 5dp at density 1.5 gives 7.5 + 0.5 = 8.0, which casts to 8.
		return (int) (dpValue * scale + 0.5f);
	}
}
