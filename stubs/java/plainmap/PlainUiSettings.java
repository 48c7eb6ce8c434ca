/*
 * Shared part of the two plain map stand-ins (see PlainMap), no vendor's class: the map's UI
 * settings. The plain map knows only taps and long presses (see PlainMapView), so there are no
 * gestures or controls to switch. Each vendor's UiSettings extends it.
 */
package plainmap;

public class PlainUiSettings {

	/**
	 * Discarded, while Google Maps' UiSettings keeps each flag and reports it back.
	 */
	public void setRotateGesturesEnabled(boolean enabled) {
	}

	public void setScrollGesturesEnabled(boolean enabled) {
	}

	public void setTiltGesturesEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setZoomGesturesEnabled(boolean enabled) {
	}
}
