/*
 * Stand-in for AMap's com.amap.api.maps.model.BitmapDescriptor (plain map stand-in, see
 * plainmap.PlainBitmapDescriptor): a marker's icon.
 */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

import plainmap.PlainBitmapDescriptor;

public class BitmapDescriptor extends PlainBitmapDescriptor {

	BitmapDescriptor(Bitmap bitmap) {
		super(bitmap);
	}
}
