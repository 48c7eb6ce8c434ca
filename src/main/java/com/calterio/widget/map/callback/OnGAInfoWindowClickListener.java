/*
 * Callback for info-window taps, reported with the marker's BaseMarker rather than a native marker
 * type.
 */
package com.calterio.widget.map.callback;

import com.calterio.widget.map.model.BaseMarker;

/**
 * A tap on a marker's info window, with the BaseMarker the marker was added from.
 */
public interface OnGAInfoWindowClickListener {
    void onInfoWindowClick(BaseMarker marker);
}
