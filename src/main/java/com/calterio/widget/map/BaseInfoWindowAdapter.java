/*
 * Callback through which a caller supplies its own info-window view for a given BaseMarker.
 */
package com.calterio.widget.map;

import android.view.View;

import com.calterio.widget.map.model.BaseMarker;

/**
 * Builds the info window of a marker, for whichever map shows it (handed to GAMapView.addMarker
 * and addMarkers; null = the map's own window).
 */
public interface BaseInfoWindowAdapter {
    View getInfoWindow(BaseMarker marker);
}
