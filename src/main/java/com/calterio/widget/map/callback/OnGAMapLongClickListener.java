/*
 * Callback for long presses on the map, with BaseMarker carrying the pressed coordinates.
 */
package com.calterio.widget.map.callback;

import com.calterio.widget.map.model.BaseMarker;

/**
 * A long press on the map; the point holds the pressed position.
 */
public interface OnGAMapLongClickListener {
    void onMapLongClick(BaseMarker point);
}
