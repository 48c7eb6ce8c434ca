/*
 * Map view that places BaseMarkers and moves the camera on whichever map is present. It uses the
 * Google map when isGoogleAvailable() holds and that map exists, otherwise the AMap. Each add
 * builds a native MarkerOptions from the marker's position and optional icon, then records the
 * BaseMarker under the native marker id in mMapMarkerMap. The info-window adapter and the marker
 * list go into fields inherited from BaseMapView.
 */
package com.calterio.widget.map.view;

import android.content.Context;
import android.util.AttributeSet;

import com.calterio.widget.map.BaseInfoWindowAdapter;
import com.calterio.widget.map.model.BaseMarker;

import java.util.List;

/**
 * The map view of the layouts: puts BaseMarkers on whichever map BaseMapView created and moves
 * its camera. Call onCreate first; before it there is no map and these calls do nothing.
 */
public class GAMapView extends BaseMapView {

    public GAMapView(Context context) {
        super(context);
    }

    public GAMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds one marker and moves the camera to it at the given zoom.
     */
    public void addMarker(BaseMarker marker, BaseInfoWindowAdapter adapter, int zoom) {
        // A single adapter field is shared, so each call replaces the adapter set by the previous
        // add.
        mBaseInfoWindowAdapter = adapter;
        // The camera moves only when the marker really reached a map.
        if (addMapMarker(marker)) {
            animateCamera(marker, zoom);
        }
    }

    /**
     * Adds every marker of the list; with moveCamera the camera then goes to the first one at the
     * given zoom.
     */
    public void addMarkers(List<? extends BaseMarker> markers, BaseInfoWindowAdapter adapter,
            boolean moveCamera, int zoom) {
        mBaseInfoWindowAdapter = adapter;
        // The list is kept as given, not copied.
        mMarkersList = markers;
        for (BaseMarker marker : markers) {
            addMapMarker(marker);
        }
        // An empty list adds nothing and leaves the camera where it is.
        if (moveCamera && markers.size() > 0) {
            animateCamera(markers.get(0), zoom);
        }
    }

    public void zoomTo(int zoom) {
        // Same choice as in addMapMarker: Google when available and created, else AMap, else
        // nothing.
        if (isGoogleAvailable() && mGoogleMap != null) {
            mGoogleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.zoomTo(zoom));
        } else if (mAMap != null) {
            mAMap.moveCamera(com.amap.api.maps.CameraUpdateFactory.zoomTo(zoom));
        }
    }

    /**
     * Unlike addMarker, this jumps straight to the position without animating.
     */
    public void moveCamera(double lat, double lng, int zoom) {
        if (isGoogleAvailable() && mGoogleMap != null) {
            mGoogleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(
                    new com.google.android.gms.maps.model.LatLng(lat, lng), zoom));
        } else if (mAMap != null) {
            mAMap.moveCamera(com.amap.api.maps.CameraUpdateFactory.newLatLngZoom(
                    new com.amap.api.maps.model.LatLng(lat, lng), zoom));
        }
    }

    /**
     * Puts the native marker on the map and files the BaseMarker under its id, which is how the
     * click listeners of BaseMapView find it again. False when there is no map.
     */
    private boolean addMapMarker(BaseMarker marker) {
        if (isGoogleAvailable() && mGoogleMap != null) {
            com.google.android.gms.maps.model.MarkerOptions options = new com.google.android.gms.maps.model.MarkerOptions()
                    .position(new com.google.android.gms.maps.model.LatLng(marker.getLatitude(), marker.getLongitude()));
            // Without an icon, the options keep the SDK's default marker image.
            if (marker.getIcon() != null) {
                options.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(marker.getIcon()));
            }
            mMapMarkerMap.put(mGoogleMap.addMarker(options).getId(), marker);
        } else if (mAMap != null) {
            com.amap.api.maps.model.MarkerOptions options = new com.amap.api.maps.model.MarkerOptions()
                    .position(new com.amap.api.maps.model.LatLng(marker.getLatitude(), marker.getLongitude()));
            if (marker.getIcon() != null) {
                options.icon(com.amap.api.maps.model.BitmapDescriptorFactory.fromBitmap(marker.getIcon()));
            }
            mMapMarkerMap.put(mAMap.addMarker(options).getId(), marker);
        } else {
            return false;
        }
        return true;
    }
}
