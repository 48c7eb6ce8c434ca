/*
 * Stand-in for AMap's com.amap.api.maps.UiSettings (plain map stand-in). The stand-in map knows
 * only taps and long presses (see MapView), so there are no gestures or controls to switch.
 */
package com.amap.api.maps;

public class UiSettings {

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
