/*
 * Stand-in for AMap's com.amap.api.maps.model.BitmapDescriptorFactory (plain map stand-in).
 */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new BitmapDescriptor(bitmap);
	}
}
