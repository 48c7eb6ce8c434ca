/*
 * Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor (plain map stand-in,
 * see plainmap.PlainBitmapDescriptor): a marker's icon.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

import plainmap.PlainBitmapDescriptor;

public class BitmapDescriptor extends PlainBitmapDescriptor {

	BitmapDescriptor(Bitmap bitmap) {
		super(bitmap);
	}
}
