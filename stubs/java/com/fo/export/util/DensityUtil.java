// Stand-in for the com.fo.export density helper of the maker's framework, which no registry serves:
// dp/px conversion with the display's density.
package com.fo.export.util;

import android.content.res.Resources;

public class DensityUtil {

	public static int dip2px(float dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dip(float px) {
		return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}
}
