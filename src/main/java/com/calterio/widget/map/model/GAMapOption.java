/*
 * Five map-interaction flags (rotate, scroll, tilt, zoom controls, zoom gestures) that a map view
 * reads. Each field starts as true and the class has only getters, so as written every instance
 * reports all of them enabled.
 */
package com.calterio.widget.map.model;

/**
 * Which gestures and controls a map allows (BaseMapView.setGAMapOption); all on by default.
 */
public class GAMapOption {
    private boolean mRotateGesturesEnabled = true;
    private boolean mScrollGesturesEnabled = true;
    private boolean mTiltGesturesEnabled = true;
    private boolean mZoomControlsEnabled = true;
    private boolean mZoomGesturesEnabled = true;

    public boolean isRotateGesturesEnabled() {
        return mRotateGesturesEnabled;
    }

    public boolean isScrollGesturesEnabled() {
        return mScrollGesturesEnabled;
    }

    public boolean isTiltGesturesEnabled() {
        return mTiltGesturesEnabled;
    }

    public boolean isZoomControlsEnabled() {
        return mZoomControlsEnabled;
    }

    public boolean isZoomGesturesEnabled() {
        return mZoomGesturesEnabled;
    }
}
