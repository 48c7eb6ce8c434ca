/*
 * Lets the user pick a publish location on a map. The location is kept in the shared
 * PublishSessionContext publish item as latitude and longitude strings. onCreate sets up the map
 * view, choosing the map type through isAmap, and drops a pin on the coordinates already stored. A
 * long press writes the pressed point back into the publish item and redraws a single pin there.
 * Lifecycle, saved state and low memory calls are passed on to the map view. Back reopens
 * PublishActivity and closes this screen.
 */
package com.calterio.wengweng.activity.publish;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.fo.export.dataprovider.DataTask;
import com.calterio.wengweng.R;
import com.calterio.wengweng.base.BaseActivity;
import com.calterio.wengweng.base.PublishSessionContext;
import com.calterio.wengweng.utils.ConfigUtility;
import com.calterio.wengweng.utils.WengUtils;
import com.calterio.widget.map.callback.OnGAInfoWindowClickListener;
import com.calterio.widget.map.callback.OnGAMapLongClickListener;
import com.calterio.widget.map.callback.OnGAMarkerClickListener;
import com.calterio.widget.map.model.BaseMarker;
import com.calterio.widget.map.view.GAMapView;
import com.umeng.analytics.MobclickAgent;

public class SelectPoiActivity extends BaseActivity implements
		OnGAMarkerClickListener, OnGAInfoWindowClickListener, View.OnClickListener {
	/**
	 * The map view needs every lifecycle callback forwarded to it, which is why each override
	 * below checks it for null and calls through.
	 */
	private GAMapView mMap;
	private PublishSessionContext publishSessionContext;

	public static void launch(Context context) {
		Intent intent = new Intent(context, SelectPoiActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_poi);
		publishSessionContext = PublishSessionContext.getInstance();
		initMap(savedInstanceState);
	}

	private void initMap(Bundle savedInstanceState) {
		mMap = (GAMapView) findViewById(R.id.select_poi_map);

		// isAmap reads mMap.isGoogleAvailable, so mMap must be assigned on the line above before
		// this call.
		mMap.onCreate(savedInstanceState, this, isAmap());

		mMap.setOnClickListener(this);
		mMap.setOnGAInfoWindowClickListener(this);
		mMap.setOnGAMapLongClickListener(longClickListener);
		// 显示当前选择的发布位置
		BaseMarker marker = new BaseMarker();
		// With no stored latitude, no marker is added.
		if (!TextUtils.isEmpty(publishSessionContext.getPublishItem().getLat())) {
			// Only the latitude is checked for emptiness; both strings must parse as doubles,
			// since Double.valueOf throws NumberFormatException otherwise.
			double lat = Double.valueOf(publishSessionContext.getPublishItem()
					.getLat());
			double lng = Double.valueOf(publishSessionContext.getPublishItem()
					.getLng());
			marker.setLatitude(lat);
			marker.setLongitude(lng);
			marker.setIcon(BitmapFactory.decodeResource(getResources(),
					R.drawable.guide_spin));
			mMap.addMarker(marker, null, 15);
		}
	}

	/**
	 * True when the configured latitude and longitude fall in the mainland according to WengUtils,
	 * or when Google maps is unavailable. Because of short-circuiting, Google availability is
	 * checked only for coordinates outside the mainland.
	 */
	private boolean isAmap() {
		return WengUtils.isMainland(
				ConfigUtility.getString("latitude"),
				ConfigUtility.getString("longitude"))
				|| !mMap.isGoogleAvailable();
	}

	private OnGAMapLongClickListener longClickListener = new OnGAMapLongClickListener() {
		@Override
		public void onMapLongClick(BaseMarker point) {
			// Coordinates are stored as text by string concatenation, so a latitude of 31.2
			// becomes "31.2", the same form initMap parses back.
			publishSessionContext.getPublishItem().setLat(
					point.getLatitude() + "");
			publishSessionContext.getPublishItem().setLng(
					point.getLongitude() + "");
			// Clearing first removes the earlier pin, so only the newest long-press location is
			// shown.
			mMap.clear();
			Bitmap bitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(
					getResources(), R.drawable.guide_spin));
			point.setIcon(bitmap);
			mMap.addMarker(point, null, 15);
		}
	};

	@Override
	public void onInfoWindowClick(BaseMarker marker) {

	}

	@Override
	public boolean onMarkerClick(BaseMarker marker) {

		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(SelectPoiActivity.class.getName());
		MobclickAgent.onResume(this);
		if (null != mMap) {
			mMap.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(SelectPoiActivity.class.getName());
		MobclickAgent.onPause(this);
		if (null != mMap) {
			mMap.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != mMap) {
			mMap.onDestroy();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (null != mMap) {
			// The map state saved here is what initMap passes back to mMap.onCreate when the
			// activity is recreated.
			mMap.onSaveInstanceState(outState);
		}
	}

	@Override
	protected void handleDataRequestMessage(int tag, DataTask task) {
		super.handleDataRequestMessage(tag, task);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (null != mMap) {
			mMap.onLowMemory();
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// PublishActivity is started before this screen finishes, and the key event is still
			// passed on to the superclass afterwards.
			Intent intent = new Intent(this, PublishActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);

	}

}
