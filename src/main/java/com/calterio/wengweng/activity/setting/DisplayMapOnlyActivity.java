/*
 * Shows a map of weng locations with no interaction beyond the back button. The caller passes a
 * center, title, weng list, zoom level and map sort through launch, and onCreate reads them back
 * from the intent. initMap creates the map view, picks its backend through isAmap, turns each weng
 * into a marker and then moves the camera to the given center. Each activity lifecycle call
 * (resume, pause, destroy, save state, low memory) is forwarded to the map view, guarded against a
 * null view. Marker and info window clicks, long presses and data request messages are accepted
 * but add nothing beyond the base behaviour.
 */
package com.calterio.wengweng.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fo.export.dataprovider.DataTask;
import com.calterio.wengweng.R;
import com.calterio.wengweng.base.BaseActivity;
import com.calterio.wengweng.model.weng.Weng;
import com.calterio.wengweng.utils.ConfigUtility;
import com.calterio.wengweng.utils.WengUtils;
import com.calterio.widget.map.callback.OnGAInfoWindowClickListener;
import com.calterio.widget.map.callback.OnGAMapLongClickListener;
import com.calterio.widget.map.callback.OnGAMarkerClickListener;
import com.calterio.widget.map.model.BaseMarker;
import com.calterio.widget.map.view.GAMapView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 仅显示地图的界面
 * 
 */
public class DisplayMapOnlyActivity extends BaseActivity implements
		OnGAMarkerClickListener,OnGAInfoWindowClickListener,
		View.OnClickListener {
	private TextView tvCenterTitle;
	private ImageView ivLeftBack;

	private GAMapView mMap;
	/**
	 * These are intent extra keys: launch writes them and onCreate reads them back, so both must
	 * use the same names.
	 */
	private static String TITLE_NAME = "mdd_name";
	private static String CENTER_LNG = "center_lng";
	private static String CENTER_LAT = "center_lat";
	private static String WENG_ARRAY = "WENG_ARRAY";
	private static String ZOOM_LEVEL = "zoom_level";
	/**
	 * MAP_SORT is the key, and POI_MAP and MILEAGE_MAP are values compared with the passed map
	 * sort; here only POI_MAP changes behaviour.
	 */
	public static String MAP_SORT = "map_sort";
	public static String POI_MAP = "poi_map";//当前地点
	public static String MILEAGE_MAP = "mileage_map";//当前里程
	/**
	 * These starting values are replaced in onCreate: a missing center extra becomes 0, not 1, and
	 * a missing zoom becomes 0.
	 */
	private String mTitleName = "2323";
	private double centerLng =1;
	private double centerLat=1;
	private int zoomLevel = 0;
	private String mMapSort = "";
	private ArrayList<BaseMarker> mMarkerList = new ArrayList<BaseMarker>();
	private List<Weng> mWengArrayList = new ArrayList<Weng>();

	/**
	 * The weng list travels as a parcelable array list extra, so the list is rebuilt from the
	 * intent rather than shared with the caller.
	 */
	public static void launch(Context activity,double centerLng,double centerLat,String titleName,ArrayList<Weng> wengArray,int zoom,String mapSort) {
		Intent intent = new Intent(activity, DisplayMapOnlyActivity.class);
		intent.putExtra(CENTER_LNG,centerLng);
		intent.putExtra(CENTER_LAT,centerLat);
		intent.putExtra(TITLE_NAME,titleName);
		intent.putParcelableArrayListExtra(WENG_ARRAY, wengArray);
		intent.putExtra(ZOOM_LEVEL,zoom);
		intent.putExtra(MAP_SORT,mapSort);
		activity.startActivity(intent);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display_map_only);
		centerLng = getIntent().getDoubleExtra(CENTER_LNG,0);
		centerLat = getIntent().getDoubleExtra(CENTER_LAT,0);
		mTitleName = getIntent().getStringExtra(TITLE_NAME);
		mWengArrayList = getIntent().getParcelableArrayListExtra(WENG_ARRAY);
		zoomLevel =  getIntent().getIntExtra(ZOOM_LEVEL,0);
		mMapSort = getIntent().getStringExtra(MAP_SORT);
		ivLeftBack = (ImageView) findViewById(R.id.topbar_leftbutton_image);
		ivLeftBack.setImageResource(R.drawable.btn_back_selector);
		ivLeftBack.setOnClickListener(this);

		//  title
		tvCenterTitle = (TextView) findViewById(R.id.topbar_centertext);
		// When the title extra is null or empty, the title view keeps whatever text the layout
		// gives it.
		if(!TextUtils.isEmpty(mTitleName))
		tvCenterTitle.setText(mTitleName);

		initMap(savedInstanceState);
	}
	/**
	 * Long presses go to this empty listener, so they have no effect.
	 */
	private OnGAMapLongClickListener longClickListener=new OnGAMapLongClickListener() {
		@Override
		public void onMapLongClick(BaseMarker point) {
		}
	};
	private void initMap(Bundle savedInstanceState) {

		mMap = (GAMapView) findViewById(R.id.mapview_display_only);
		// The map is created with the saved state and the backend chosen by isAmap. isAmap asks
		// this view whether Google maps is available, so mMap must already be assigned here.
		mMap.onCreate(savedInstanceState, this, isAmap());
		mMap.setOnGAInfoWindowClickListener(this);
		mMap.setOnGAMapLongClickListener(longClickListener);

			mMap.zoomTo(zoomLevel);

		for(int i = 0; i< mWengArrayList.size(); i++) {
			Weng item = mWengArrayList.get(i);
			BaseMarker marker = new BaseMarker();
			marker.setLatitude(item.getLat());
			marker.setLongitude(item.getLng());
			// Only the first weng of a POI_MAP gets the guide_spin icon; every other weng, and all
			// wengs on any other map sort, get the weng marker icon.
			if(i==0&&POI_MAP.equals(mMapSort)){//地点地图的第一个点使用单独的图标
				marker.setIcon(BitmapFactory.decodeResource(getResources(),R.drawable.guide_spin));
			}else {
				marker.setIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon_mapmark_weng));
			}
				// Inserting at index 0 reverses the order: wengs A, B, C give a marker list of C,
				// B, A, so the first weng's marker ends up last.
				mMarkerList.add(0, marker);


		}
		// Markers are added only when there is at least one; with an empty weng list, only the
		// camera move below applies.
		if(mMarkerList!=null&&mMarkerList.size()>0){
			mMap.addMarkers(mMarkerList, null, false, 0);
		}
		// The camera zoom is two levels above the passed zoom; for example, a zoom of 10 moves the
		// camera to 12.
		mMap.moveCamera(centerLat,centerLng,zoomLevel+2);

	}

	private boolean isAmap(){
			// Returns true, choosing Amap, when WengUtils.isMainland accepts the stored latitude
			// and longitude or when the map view reports Google maps as unavailable.
			return WengUtils.isMainland(ConfigUtility.getString("latitude"),ConfigUtility.getString("longitude"))||!mMap.isGoogleAvailable();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(DisplayMapOnlyActivity.class.getName());
		MobclickAgent.onResume(this);
		if (mMap != null) {
			mMap.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(DisplayMapOnlyActivity.class.getName());
		MobclickAgent.onPause(this);
		if (mMap != null) {
			mMap.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		// The map is destroyed first, then the activity drops its marker list and the back button
		// reference.
		super.onDestroy();
		if (mMap != null) {
			mMap.onDestroy();
		}
		ivLeftBack = null;
		mMarkerList.clear();
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mMap != null) {
			// Hands outState to the map view so the bundle later given to mMap.onCreate carries
			// the map's own state.
			mMap.onSaveInstanceState(outState);
		}
	}
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (mMap != null) {
			mMap.onLowMemory();
		}
	}
	@Override
	public void onInfoWindowClick(BaseMarker baseMarker) {

	}

	@Override
	public boolean onMarkerClick(BaseMarker baseMarker) {
		return false;
	}

	@Override
	protected void handleDataRequestMessage(int msg, final DataTask dataTask) {
		super.handleDataRequestMessage(msg, dataTask);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.topbar_leftbutton_image:
				finish();
				break;

		}
	}
}
