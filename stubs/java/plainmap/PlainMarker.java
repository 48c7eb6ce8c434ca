/*
 * Shared part of the two plain map stand-ins (see PlainMap), no vendor's class: a marker on the
 * map, known by its id. Each vendor's model.Marker extends it with its own LatLng and icon.
 */
package plainmap;

public class PlainMarker<L extends PlainLatLng, D extends PlainBitmapDescriptor> {

	private final String id;
	/**
	 * Fixed once the marker is made; Google Maps' Marker can be moved with setPosition.
	 */
	private final L position;
	private final D icon;

	protected PlainMarker(String id, L position, D icon) {
		this.id = id;
		this.position = position;
		this.icon = icon;
	}

	public String getId() {
		return id;
	}

	public L getPosition() {
		return position;
	}

	public D getIcon() {
		return icon;
	}
}
