/*
 * Callback pair through which one getLocation request reports its outcome, by a call to either
 * method.
 */
package com.calterio.widget.map.location;

import android.location.Location;

/**
 * Result of LocManager.getLocation, delivered on the main thread. Coordinates are the raw
 * GPS (WGS-84) values of the fix.
 */
public interface LocListener {

    void onSuccess(double latitude, double longitude, Location location);

    void onFail();
}
