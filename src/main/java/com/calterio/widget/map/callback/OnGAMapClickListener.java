/*
 * Callback for map taps, with BaseMarker used to carry the tapped coordinates.
 */
package com.calterio.widget.map.callback;

import com.calterio.widget.map.model.BaseMarker;

/**
 * A tap on the map away from markers; the point holds the tapped position.
 */
public interface OnGAMapClickListener {
    void onMapClick(BaseMarker point);
}
