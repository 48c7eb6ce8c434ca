/*
 * Immutable copy of a visible region's two corner coordinates, built from either the Google Maps
 * or the AMap LatLngBounds, so callers need not depend on either SDK's type. Both constructors
 * fill the same four fields the same way.
 */
package com.calterio.widget.map.model;

/**
 * The area a map shows, by its south-west and north-east corners, whichever map gave it.
 */
public class LLBounds {
    public final double southwestLatitude;
    public final double southwestLongitude;
    public final double northeastLatitude;
    public final double northeastLongitude;

    /**
     * Google Maps variant; the AMap constructor below mirrors it field for field.
     */
    public LLBounds(com.google.android.gms.maps.model.LatLngBounds bounds) {
        southwestLatitude = bounds.southwest.latitude;
        southwestLongitude = bounds.southwest.longitude;
        northeastLatitude = bounds.northeast.latitude;
        northeastLongitude = bounds.northeast.longitude;
    }

    public LLBounds(com.amap.api.maps.model.LatLngBounds bounds) {
        southwestLatitude = bounds.southwest.latitude;
        southwestLongitude = bounds.southwest.longitude;
        northeastLatitude = bounds.northeast.latitude;
        northeastLongitude = bounds.northeast.longitude;
    }
}
