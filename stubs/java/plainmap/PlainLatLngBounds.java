/*
 * Shared part of the two plain map stand-ins (see PlainMap), no vendor's class: the corners of an
 * area. Each vendor's model.LatLngBounds extends it with its own LatLng.
 */
package plainmap;

public class PlainLatLngBounds<L extends PlainLatLng> {

	public final L southwest;
	public final L northeast;

	protected PlainLatLngBounds(L southwest, L northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}
}
