/*
 * Shared part of the two plain map stand-ins (see PlainMap), no vendor's class: the centre and zoom
 * level the map shows. Each vendor's model.CameraPosition extends it with its own LatLng.
 */
package plainmap;

public class PlainCameraPosition<L extends PlainLatLng> {

	public final L target;
	public final float zoom;

	protected PlainCameraPosition(L target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
