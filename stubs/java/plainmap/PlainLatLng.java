/*
 * Shared part of the two plain map stand-ins (AMap's com.amap.api.maps and Google Maps'
 * com.google.android.gms.maps), no vendor's class: a point; latitude is clamped to [-90, 90],
 * longitude wrapped to [-180, 180). Each vendor's model.LatLng extends it.
 */
package plainmap;

public class PlainLatLng {

	public final double latitude;
	public final double longitude;

	protected PlainLatLng(double latitude, double longitude) {
		this.latitude = Math.max(-90, Math.min(90, latitude));
		this.longitude = ((longitude + 180) % 360 + 360) % 360 - 180;
	}

	@Override
	public String toString() {
		return "lat/lng: (" + latitude + "," + longitude + ")";
	}
}
