/*
 * Process-wide singleton that answers each getLocation call with a single callback. It first takes
 * the freshest last-known fix across the enabled providers. Failing that, it registers an update
 * listener on the main looper together with a main-thread timeout runnable, and whichever fires
 * first cancels the other. Immediate results are also posted through the main-thread handler, so
 * callers always hear back asynchronously on the main thread.
 */
package com.calterio.widget.map.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * One location fix from Android's LocationManager: the newest last known location of the
 * enabled providers, else a single update (network first, then GPS), else onFail. An update that
 * does not come within UPDATE_TIMEOUT ends in onFail too.
 */
public class LocManager {

    private static final long UPDATE_TIMEOUT = 30 * 1000;

    private static LocManager instance;

    /**
     * Bound to the main looper, so every listener callback, immediate or delayed, runs on the UI
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private LocManager() {
    }

    public static synchronized LocManager getInstance() {
        if (instance == null) {
            instance = new LocManager();
        }
        return instance;
    }

    public void getLocation(Context context, final LocListener listener) {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // getProviders(true) lists only enabled providers. A missing service or no enabled
        // provider fails at once.
        List<String> providers = manager == null ? null : manager.getProviders(true);
        if (providers == null || providers.isEmpty()) {
            fail(listener);
            return;
        }

        Location best = null;
        for (String provider : providers) {
            Location location = manager.getLastKnownLocation(provider);
            // Keeps the fix with the newest timestamp; on a tie the earlier provider's fix stays,
            // because the comparison is strict.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        if (best != null) {
            succeed(listener, best);
            return;
        }

        String provider = null;
        // Network is preferred for the live request and GPS is the fallback; no other enabled
        // provider is requested, so a list without either ends in onFail.
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        }
        if (provider == null) {
            fail(listener);
            return;
        }

        // The one-element array lets the listener, which is created first, refer to the timeout
        // runnable that is assigned afterwards.
        final Runnable[] timeout = new Runnable[1];
        final LocationListener updateListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Removing updates first makes the request single-shot, and cancelling the timeout
                // prevents a later onFail after this success.
                manager.removeUpdates(this);
                mHandler.removeCallbacks(timeout[0]);
                listener.onSuccess(location.getLatitude(), location.getLongitude(), location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        timeout[0] = new Runnable() {
            @Override
            public void run() {
                // No fix came within UPDATE_TIMEOUT, so the listener is unregistered before the
                // caller is told of the failure.
                manager.removeUpdates(updateListener);
                listener.onFail();
            }
        };
        // A minTime and minDistance of 0 take the first available fix. The callbacks run on the
        // main looper, the same thread as the timeout, so the two never run at the same time.
        manager.requestLocationUpdates(provider, 0, 0, updateListener, Looper.getMainLooper());
        mHandler.postDelayed(timeout[0], UPDATE_TIMEOUT);
    }

    /**
     * The result is posted rather than delivered directly, so a cached fix reaches the listener
     * asynchronously, like a live one.
     */
    private void succeed(final LocListener listener, final Location location) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(location.getLatitude(), location.getLongitude(), location);
            }
        });
    }

    private void fail(final LocListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFail();
            }
        });
    }
}
