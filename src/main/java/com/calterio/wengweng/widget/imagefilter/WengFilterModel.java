/*
 * Plain mutable data holder with public fields and no checks. Any field may be null or zero when
 * the JSON lacks it, because Gson leaves missing keys at their default values.
 */
package com.calterio.wengweng.widget.imagefilter;

import android.graphics.Bitmap;

/**
 * One entry of the filter bar: a local shader, a local watermark or a watermark from the server
 * (get_watermark, filled by Gson; JSON keys = field names).
 */
public class WengFilterModel {

	public long id;
	/** Sort key of the filter bar: shaders use their index, local watermarks index x 10000. */
	public long priority;
	public String name;
	/** Remote watermark image URL; local watermarks reuse the name. Its md5 keys the map. */
	public String cover;
	public String icon;
	/** End time in epoch seconds as text, "0" for no limit; null for the local ones. */
	public String etime;
	/** WengFilterConfig.CATEGORY_SHADER or CATEGORY_WATERMARK. */
	public int category;
	public boolean isLocal;
	/**
	 * This stays at 0 unless it is set in code or the JSON carries it.
	 */
	public int resId;
	/** Filled at run time only; transient so that Gson leaves it alone. */
	public transient Bitmap iconBitmap;
	public String shaderClassName;
	/** Disk cache file of a downloaded watermark. */
	public String savePath;

	public long getPriority() {
		return priority;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}
}
