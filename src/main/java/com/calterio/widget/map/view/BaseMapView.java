/*
 * Hosts either a Google Maps view or an AMap view inside a FrameLayout and offers one API over
 * both. The hosting activity must forward its lifecycle calls in order. An onCreate variant sets
 * up the map view and runs init, which attaches the view and fetches its map object. After that,
 * onResume, onPause, onSaveInstanceState, onLowMemory and onDestroy are passed to whichever views
 * exist. Most operations use the Google map when Play services reported success at construction
 * and a Google map object exists, and the AMap otherwise. Click callbacks turn native markers back
 * into BaseMarker objects through mMapMarkerMap, keyed by native marker id.
 */
package com.calterio.widget.map.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.google.android.gms.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.calterio.widget.map.BaseInfoWindowAdapter;
import com.calterio.widget.map.callback.OnGAInfoWindowClickListener;
import com.calterio.widget.map.callback.OnGAMapClickListener;
import com.calterio.widget.map.callback.OnGAMapLongClickListener;
import com.calterio.widget.map.callback.OnGAMarkerClickListener;
import com.calterio.widget.map.model.BaseMarker;
import com.calterio.widget.map.model.GAMapOption;
import com.calterio.widget.map.model.LLBounds;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseMapView extends FrameLayout {
    /**
     * The three-argument onCreate creates at most one of the two native views. init attaches
     * whichever is set, and Google takes precedence when both are set.
     */
    protected MapView mAMapView;
    protected com.google.android.gms.maps.MapView mGMapView;
    // 地图的主类
    protected AMap mAMap;
    protected com.google.android.gms.maps.GoogleMap mGoogleMap;

    protected OnGAMarkerClickListener mOnGAMarkerClickListener;
    protected OnGAInfoWindowClickListener mOnGAInfoWindowClickListener;
    protected OnGAMapClickListener mOnGAMapClickListener;
    protected OnGAMapLongClickListener mOnGAMapLongClickListener;

    /**
     * clear resets this to null.
     */
    protected List<? extends BaseMarker> mMarkersList = null;

    /**
     * Maps each native marker id to the BaseMarker passed to the click callbacks. init replaces it
     * with an empty map and clear empties it.
     */
    protected Map<String, BaseMarker> mMapMarkerMap;
    protected GAMapOption mGAMapOption;
    protected BaseInfoWindowAdapter mBaseInfoWindowAdapter;

    /**
     * Set from the useAmap XML attribute or by the three-argument onCreate. It decides which view
     * that onCreate builds, and it makes clear use the AMap.
     */
    private boolean mUseAmap = false;
    private boolean mWithoutAmap = false;
    /**
     * Play services status code, captured once in the constructor. isGoogleAvailable compares it
     * with ConnectionResult.SUCCESS.
     */
    private int mState;

    public BaseMapView(Context context) {
        super(context);

        mState = com.google.android.gms.common.GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(context);
    }

    public BaseMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor the Play services check and attribute reading are skipped. mState
        // then keeps its default 0, which equals ConnectionResult.SUCCESS, so isGoogleAvailable
        // reports true.
        if (!isInEditMode()) {
            mState = com.google.android.gms.common.GooglePlayServicesUtil
                    .isGooglePlayServicesAvailable(context);

            Resources.Theme theme = context.getTheme();

            getTypedParams(attrs, theme);
        }
    }

    public BaseMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mState = com.google.android.gms.common.GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(context);
        Resources.Theme theme = context.getTheme();

        getTypedParams(attrs, theme);
    }

    /**
     * Reads the useAmap and withoutAmap booleans from the GaMapAttrs styleable, both defaulting to
     * false. It then recycles the TypedArray so the array returns to the system pool.
     */
    private void getTypedParams(AttributeSet attrs, Resources.Theme theme) {
        TypedArray ta = null;
        if (theme != null) {
            ta = theme.obtainStyledAttributes(attrs, R.styleable.GaMapAttrs, 0, 0);
        }
        if (ta != null) {
            mUseAmap = ta.getBoolean(R.styleable.GaMapAttrs_useAmap, false);
            mWithoutAmap = ta.getBoolean(R.styleable.GaMapAttrs_withoutAmap, false);
            ta.recycle();
        }
    }

    /**
     * 在Activity的onCreate中调用，初始化地图
     */
    public void onCreate(Bundle savedInstanceState) {
        // Only views that are already assigned get initialized here. Each SDK's MapsInitializer
        // runs before that view's onCreate, and a failure is printed rather than thrown, so the
        // view's onCreate still runs. If neither view is set, init still creates the marker map
        // but attaches nothing.
        if(mGMapView!=null){
            try {
                com.google.android.gms.maps.MapsInitializer.initialize(this.getContext());
            } catch (com.google.android.gms.common.GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            }
            mGMapView.onCreate(savedInstanceState);
        }
        if(mAMapView!=null){
            try {
                com.amap.api.maps.MapsInitializer.initialize(this.getContext());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            mAMapView.onCreate(savedInstanceState);
        }
        init();
    }

    /**
     * Builds exactly one native view, overriding any XML attribute: Google when useAmap is false,
     * AMap otherwise. The else-if means only one view is initialized, even if the other field was
     * set earlier.
     */
    public void onCreate(Bundle savedInstanceState, Context context, boolean useAmap) {
        mUseAmap = useAmap;
        if(!mUseAmap){
            mGMapView =  new com.google.android.gms.maps.MapView(context);

        } else {
            mAMapView = new MapView(context);
        }

        if(mGMapView!=null){
            try {
                com.google.android.gms.maps.MapsInitializer.initialize(this.getContext());
            } catch (com.google.android.gms.common.GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            }
            mGMapView.onCreate(savedInstanceState);
        } else if(mAMapView!=null){
            try {
                com.amap.api.maps.MapsInitializer.initialize(this.getContext());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            mAMapView.onCreate(savedInstanceState);

        }
        init();
    }

    /**
     * 在activity执行onResume时调用，恢复地图
     */
    public void onResume() {
        if(mGMapView!=null){
            mGMapView.onResume();
        }
        if(mAMapView!=null){
            mAMapView.onResume();
        }
    }

    /**
     * 在activity执行onPause时调用，暂停地图
     */
    public void onPause() {
        // Exceptions from either view are printed and swallowed. If the Google call throws, the
        // AMap view is not paused.
        try {
            if (mGMapView != null) {
                mGMapView.onPause();
            }
            if (mAMapView != null) {
                mAMapView.onPause();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在activity执行onDestroy时调用，销毁地图
     */
    public void onDestroy() {
        // As in onPause, an exception from the Google view skips the AMap view's onDestroy.
        try{
            if(mGMapView!=null){
                mGMapView.onDestroy();
            }
            if(mAMapView!=null){
                mAMapView.onDestroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在activity执行onSaveInstanceState时调用，保存地图当前的状态
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        if(mGMapView!=null){
            // Both SDKs write their state into the same Bundle, which comes back later through
            // onCreate.
            mGMapView.onSaveInstanceState(savedInstanceState);
        }
        if(mAMapView!=null){
            mAMapView.onSaveInstanceState(savedInstanceState);
        }
    }

    public void onLowMemory() {
        if(mGMapView!=null){
            mGMapView.onLowMemory();
        }
        if(mAMapView!=null){
            mAMapView.onLowMemory();
        }
    }

    /**
     * Must run once, after a view field is set. It attaches the view with addView, and a second
     * call would add the same child again, which Android rejects for a view that already has a
     * parent. When both views exist, Google wins and the AMap view is hidden. Only the AMap branch
     * calls setupListener(0), which binds the marker-click bridge even if no listener was set
     * before init.
     */
    protected void init() {
        mMapMarkerMap = new HashMap<String, BaseMarker>();

        if(mGMapView!=null){
            addView(mGMapView);
        } else if(mAMapView!=null){
            addView(mAMapView);
        }

        if (mGMapView != null) {
            // init google maps
            mGMapView.setVisibility(View.VISIBLE);
            // Later methods test mGoogleMap for null before using it and fall back to the AMap.
            mGoogleMap = mGMapView.getMap();
            // This AMap view was assigned earlier but is never attached in this branch. Hiding it
            // keeps it out of sight.
            if (mAMapView != null) {
                mAMapView.setVisibility(View.GONE);
            }
        } else if (mAMapView != null) {
            // init amap
            mAMapView.setVisibility(View.VISIBLE);
            mAMap = mAMapView.getMap();
            if (mGMapView != null) {
                mGMapView.setVisibility(View.GONE);
            }
            setupListener(0);
        }
    }

    /**
     * type: 0 标记点击，1 信息窗点击，2 地图点击，3 地图长按
     */
    protected void setupListener(int type) {
        if (mGoogleMap!=null) {
            if (mOnGAMarkerClickListener != null && type == 0) {
                mGoogleMap.setOnMarkerClickListener(new com.google.android.gms.maps.GoogleMap.OnMarkerClickListener() {

                    @Override
                    public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
                        // Looks up the BaseMarker stored under the native marker id, and an id
                        // missing from mMapMarkerMap passes null to the listener. The boolean
                        // result goes back to the SDK to say whether the click was consumed.
                        return mOnGAMarkerClickListener.onMarkerClick(mMapMarkerMap
                                .get(marker.getId()));
                    }

                });
            }

            if (mOnGAInfoWindowClickListener != null && type == 1) {
                mGoogleMap
                        .setOnInfoWindowClickListener(new com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener() {
                            @Override
                            public void onInfoWindowClick(
                                    com.google.android.gms.maps.model.Marker marker) {
                                mOnGAInfoWindowClickListener.onInfoWindowClick(mMapMarkerMap
                                        .get(marker.getId()));
                            }

                        });
            }

            if (mOnGAMapClickListener != null && type == 2) {
                mGoogleMap.setOnMapClickListener(new com.google.android.gms.maps.GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(com.google.android.gms.maps.model.LatLng latLng) {
                        // A map click carries no marker, so the tapped coordinate is wrapped in a
                        // new BaseMarker. For example, a tap at 31.2, 121.5 gives BaseMarker(31.2,
                        // 121.5).
                        BaseMarker baseMarker = new BaseMarker(latLng.latitude, latLng.longitude);
                        if (mOnGAMapClickListener != null) {
                            mOnGAMapClickListener.onMapClick(baseMarker);
                        }
                    }
                });
            }

            if (mOnGAMapLongClickListener != null && type == 3) {
                mGoogleMap
                        .setOnMapLongClickListener(new com.google.android.gms.maps.GoogleMap.OnMapLongClickListener() {
                            @Override
                            public void onMapLongClick(com.google.android.gms.maps.model.LatLng latLng) {
                                BaseMarker baseMarker = new BaseMarker(latLng.latitude, latLng.longitude);
                                mOnGAMapLongClickListener.onMapLongClick(baseMarker);
                            }
                        });
            }
        } else {
            if (mAMap != null) {
                if (type == 0) {
                    mAMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {

                        @Override
                        public boolean onMarkerClick(com.amap.api.maps.model.Marker marker) {
                            // Returning false when no listener is set leaves the SDK's default
                            // marker-click behaviour in place.
                            return mOnGAMarkerClickListener != null ? mOnGAMarkerClickListener
                                    .onMarkerClick(mMapMarkerMap.get(marker.getId())) : false;
                        }

                    });
                }

                if (mOnGAInfoWindowClickListener != null && type == 1) {
                    mAMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick(com.amap.api.maps.model.Marker marker) {
                            mOnGAInfoWindowClickListener.onInfoWindowClick(mMapMarkerMap.get(marker
                                    .getId()));
                        }

                    });
                }

                if (mOnGAMapClickListener != null && type == 2) {
                    mAMap.setOnMapClickListener(new AMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(com.amap.api.maps.model.LatLng latLng) {
                            BaseMarker baseMarker = new BaseMarker(latLng.latitude, latLng.longitude);
                            if (mOnGAMapClickListener != null) {
                                mOnGAMapClickListener.onMapClick(baseMarker);
                            }
                        }
                    });
                }

                if (mOnGAMapLongClickListener != null && type == 3) {
                    mAMap.setOnMapLongClickListener(new AMap.OnMapLongClickListener() {
                        @Override
                        public void onMapLongClick(com.amap.api.maps.model.LatLng latLng) {
                            BaseMarker baseMarker = new BaseMarker(latLng.latitude, latLng.longitude);
                            mOnGAMapLongClickListener.onMapLongClick(baseMarker);
                        }
                    });
                }
            }
        }
    }

    /**
     * Stores the listener and installs its bridge immediately. The bridge takes effect only if a
     * map object already exists.
     */
    public void setOnGAMarkerClickListener(OnGAMarkerClickListener onGAMarkerClickListener) {
        this.mOnGAMarkerClickListener = onGAMarkerClickListener;
        setupListener(0);
    }

    public void setOnGAInfoWindowClickListener(
            OnGAInfoWindowClickListener onGAInfoWindowClickListener) {
        this.mOnGAInfoWindowClickListener = onGAInfoWindowClickListener;
        setupListener(1);
    }

    public void setOnGAMapClickListener(OnGAMapClickListener onGAMapClickListener) {
        this.mOnGAMapClickListener = onGAMapClickListener;
        setupListener(2);
    }

    public void setOnGAMapLongClickListener(OnGAMapLongClickListener onGAMapLongClickListener) {
        this.mOnGAMapLongClickListener = onGAMapLongClickListener;
        setupListener(3);
    }

    public GAMapOption getGAMapOption() {
        return mGAMapOption;
    }

    /**
     * Stores the option and copies its five gesture and zoom-control flags onto the active map's
     * UiSettings right away. An option set before any map object exists is stored but not applied,
     * and nothing in this class applies it later.
     */
    public void setGAMapOption(GAMapOption gaMapOption) {
        this.mGAMapOption = gaMapOption;
        if (mGAMapOption != null) {
            if (isGoogleAvailable() && mGoogleMap!=null) {
                com.google.android.gms.maps.UiSettings googleUiSettings = mGoogleMap.getUiSettings();
                googleUiSettings.setRotateGesturesEnabled(mGAMapOption.isRotateGesturesEnabled());
                googleUiSettings.setScrollGesturesEnabled(mGAMapOption.isScrollGesturesEnabled());
                googleUiSettings.setTiltGesturesEnabled(mGAMapOption.isTiltGesturesEnabled());
                googleUiSettings.setZoomControlsEnabled(mGAMapOption.isZoomControlsEnabled());
                googleUiSettings.setZoomGesturesEnabled(mGAMapOption.isZoomGesturesEnabled());
            } else if(mAMap!=null) {
                com.amap.api.maps.UiSettings uiSettings = mAMap.getUiSettings();
                uiSettings.setRotateGesturesEnabled(mGAMapOption.isRotateGesturesEnabled());
                uiSettings.setScrollGesturesEnabled(mGAMapOption.isScrollGesturesEnabled());
                uiSettings.setTiltGesturesEnabled(mGAMapOption.isTiltGesturesEnabled());
                uiSettings.setZoomControlsEnabled(mGAMapOption.isZoomControlsEnabled());
                uiSettings.setZoomGesturesEnabled(mGAMapOption.isZoomGesturesEnabled());
            }
        }
    }

    /**
     * Unlike the other methods, this picks Google only when Play services succeeded and mUseAmap
     * is false. It then empties the id-to-marker lookup and drops the marker list, so old marker
     * ids no longer resolve.
     */
    public void clear() {
        if(isGoogleAvailable() && !mUseAmap){
            if(mGoogleMap!=null){
                mGoogleMap.clear();
           }
        } else if(mAMap!=null){
            mAMap.clear();
        }

        if (mMapMarkerMap != null) {
            mMapMarkerMap.clear();
        }

        if (mMarkersList != null) {
            mMarkersList = null;
        }
    }

    public boolean isGoogleAvailable() {
        return mState == com.google.android.gms.common.ConnectionResult.SUCCESS;
    }

    /**
     * Moves the camera, with animation, to the marker's coordinates at the given zoom level. Does
     * nothing if neither map object exists.
     */
    protected void animateCamera(BaseMarker marker, float zoom) {
        if (isGoogleAvailable() && mGoogleMap!=null) {
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new com.google.android.gms.maps.model.LatLng(
                    marker.getLatitude(), marker.getLongitude()), zoom));
        } else if(mAMap!=null){
            mAMap.animateCamera(com.amap.api.maps.CameraUpdateFactory.newLatLngZoom(new com.amap.api.maps.model.LatLng(
                    marker.getLatitude(), marker.getLongitude()), zoom));
        }
    }

    /**
     * When false, onInterceptTouchEvent claims every touch, so the child map view never receives
     * gestures.
     */
    private boolean mTouchable = true;

    public void setTouchable(boolean touchable) {
        this.mTouchable = touchable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true keeps the event in this layout. When touchable, the FrameLayout default
        // decides.
        return mTouchable == false || super.onInterceptTouchEvent(ev);
    }

    @Override
    public void clearChildFocus(View child) {
        super.clearChildFocus(child);
    }

    @Override
    public void clearFocus() {
        super.clearFocus();
    }

    /**
     * Reads the zoom from the active map's camera position. Returns -1 when neither map object
     * exists.
     */
    public float getCurrentZoom() {
        if (isGoogleAvailable() && mGoogleMap!=null) {
            return mGoogleMap.getCameraPosition().zoom;
        } else if(mAMap!=null){
            return mAMap.getCameraPosition().zoom;
        }
        return -1;
    }

    /**
     * Converts a screen pixel point to coordinates through the active map's projection and wraps
     * them in a BaseMarker. Returns null when neither map exists.
     */
    public BaseMarker fromScreenLocation(Point point) {
        BaseMarker baseMarker = null;
         if (isGoogleAvailable() && mGoogleMap!=null) {
            com.google.android.gms.maps.model.LatLng latLng = mGoogleMap.getProjection().fromScreenLocation(point);
            baseMarker = new BaseMarker(latLng.latitude, latLng.longitude);
        } else if(mAMap!=null){
            com.amap.api.maps.model.LatLng latLng = mAMap.getProjection().fromScreenLocation(point);
            baseMarker = new BaseMarker(latLng.latitude, latLng.longitude);
        }
        return baseMarker;
    }

    /**
     * Wraps the bounding box of the active map's visible region in LLBounds, which has a
     * constructor for each SDK's bounds type. Returns null when no map object exists.
     */
    public LLBounds getLLBounds() {
        LLBounds bounds = null;
        if (isGoogleAvailable() && mGoogleMap!=null) {
            com.google.android.gms.maps.model.LatLngBounds googleLatLngBounds = mGoogleMap
                    .getProjection().getVisibleRegion().latLngBounds;
            bounds = new LLBounds(googleLatLngBounds);
        } else if(mAMap!=null) {
            com.amap.api.maps.model.LatLngBounds aMapLatLngBounds = mAMap.getProjection().getVisibleRegion().latLngBounds;
            bounds = new LLBounds(aMapLatLngBounds);
        }
        return bounds;
    }
}
