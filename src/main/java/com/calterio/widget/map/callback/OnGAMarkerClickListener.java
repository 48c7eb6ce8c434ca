/*
 * Callback for marker taps; the boolean it returns tells the map whether the tap was consumed, and
 * the marker may be null.
 */
package com.calterio.widget.map.callback;

import com.calterio.widget.map.model.BaseMarker;

/**
 * A tap on a marker. The marker is the BaseMarker it was added from, or null when it was not
 * added through GAMapView; return true when the click is handled.
 */
public interface OnGAMarkerClickListener {
    boolean onMarkerClick(BaseMarker marker);
}
