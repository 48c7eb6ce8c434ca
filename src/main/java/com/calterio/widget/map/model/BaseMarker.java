/*
 * Mutable holder of a map point's latitude and longitude plus an optional marker icon, used both
 * for markers added to GAMapView and as the coordinate carrier in the map callbacks. The
 * no-argument constructor leaves the point at 0, 0 until the setters run.
 */
package com.calterio.widget.map.model;

import android.graphics.Bitmap;

/**
 * A point on the map, and the icon its marker shows (none = the map's default).
 */
public class BaseMarker {
    private double mLatitude;
    private double mLongitude;
    private Bitmap mIcon;

    public BaseMarker() {
    }

    public BaseMarker(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public Bitmap getIcon() {
        return mIcon;
    }

    public void setIcon(Bitmap icon) {
        mIcon = icon;
    }
}
