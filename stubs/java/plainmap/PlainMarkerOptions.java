/*
 * Shared part of the two plain map stand-ins (see PlainMap), no vendor's class: position and icon
 * of a marker to add. Each vendor's model.MarkerOptions extends it (O is that class, which the
 * setters return), starting at its LatLng (0, 0).
 */
package plainmap;

public class PlainMarkerOptions<O extends PlainMarkerOptions<O, L, D>, L extends PlainLatLng,
		D extends PlainBitmapDescriptor> {

	private L position;
	private D icon;

	protected PlainMarkerOptions(L position) {
		this.position = position;
	}

	@SuppressWarnings("unchecked")
	public O position(L position) {
		this.position = position;
		return (O) this;
	}

	@SuppressWarnings("unchecked")
	public O icon(D icon) {
		this.icon = icon;
		return (O) this;
	}

	public L getPosition() {
		return position;
	}

	public D getIcon() {
		return icon;
	}
}
