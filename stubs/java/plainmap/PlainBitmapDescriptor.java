/*
 * Shared part of the two plain map stand-ins (see PlainMap), no vendor's class: a marker's icon.
 * Each vendor's model.BitmapDescriptor extends it.
 */
package plainmap;

import android.graphics.Bitmap;

public class PlainBitmapDescriptor {

	private final Bitmap bitmap;

	protected PlainBitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
