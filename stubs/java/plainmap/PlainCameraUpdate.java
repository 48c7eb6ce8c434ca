/*
 * Shared part of the two plain map stand-ins (see PlainMap), no vendor's class: a move of the
 * camera, made by a vendor's CameraUpdateFactory. A null target keeps the centre, a NaN zoom keeps
 * the zoom; the map clamps the zoom to its range (PlainMap.moveCamera).
 */
package plainmap;

public class PlainCameraUpdate<L extends PlainLatLng> {

	final L target;
	final float zoom;

	protected PlainCameraUpdate(L target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
