/*
 * Gets the device location, converts it, stores it and reports it to the server. getLocation asks
 * LocManager for a fix using the application context. On success the coordinates go through
 * GPSHelper.convertLat, are saved with ConfigUtility, are handed as strings to an optional
 * SetCoordinateListener and are finally posted by request as an update_lbs call. The server's
 * reply is not used, since every observer callback is empty.
 */
package com.calterio.wengweng.api;

import android.content.Context;
import android.location.Location;

import com.fo.export.dataprovider.DataObserver;
import com.fo.export.dataprovider.DataTask;
import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.fo.export.util.DLog;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.common.authorize.CommonAuth;
import com.calterio.wengweng.common.gpsconvert.GPSHelper;
import com.calterio.wengweng.common.gpsconvert.GPSPoint;
import com.calterio.wengweng.utils.ConfigUtility;
import com.calterio.widget.map.location.LocListener;
import com.calterio.widget.map.location.LocManager;

import java.util.HashMap;

public class GetUserLocationAPI implements DataObserver.DataRequestObserver {
	private Context mContext = null;

	/**
	 * Optional; when it is null the coordinates are still stored and posted.
	 */
	private SetCoordinateListener locationDataListener = null;

	public GetUserLocationAPI() {
		// Takes the application context, so the instance keeps no reference to an Activity.
		mContext = WengApplication.getInstance().getApplicationContext();
	}

	public void setLocationListener(SetCoordinateListener listener) {
		this.locationDataListener = listener;
	}

	public void getLocation() {
		if (mContext != null) {
			try {
				LocManager.getInstance().getLocation(mContext, new LocListener() {

					@Override
					public void onSuccess(double latitude, double longitude, Location location) {

						// The converted point, not the raw latitude and longitude, is what gets
						// stored, reported and posted.
						GPSPoint gpsPoint = GPSHelper.convertLat(latitude, longitude);
						double lat = gpsPoint.getLat();
						double lng = gpsPoint.getLng();
						// 存坐标
						ConfigUtility.setCoordinate(lat, lng);

						// The same decimal strings go both to the listener and to the request, for
						// example 39.9 becomes "39.9".
						String latText = String.valueOf(lat);
						String lngText = String.valueOf(lng);
						if (locationDataListener != null) {
							locationDataListener.setCoordinate(latText, lngText);
						}
						// The post is made from inside the success callback, so no request is sent
						// unless a location fix succeeds.
						request(latText, lngText);
					}

					@Override
					public void onFail() {

					}
				});
			} catch (Exception e) {
				// An exception while starting the lookup is only logged; no listener method is
				// called in that case.
				DLog.d("devtag", "GetUserLocationException..." + e.getMessage());
			}
		}
	}

	/**
	 * 提交地址信息
	 * 
	 * @param latitude
	 * @param longitude
	 */
	private void request(String latitude, String longitude) {

		HttpDataTask httpDataTask = new HttpDataTask();
		httpDataTask.canceler = this;
		httpDataTask.httpMethod = 1;
		httpDataTask.params = new HashMap<String, String>();
		httpDataTask.params.put("t", "update_lbs");
		httpDataTask.params.put("lng", longitude);
		httpDataTask.params.put("lat", latitude);
		httpDataTask.requestUrl = "https://api.example/ww5/post.php";

		CommonAuth.auth(httpDataTask);
		DataObserver.getInstance().addRequestObserver(this, httpDataTask.index);
		WengApplication.getInstance().WengHttpUploadProvider.request(httpDataTask);

	}

	/**
	 * Receives latitude and longitude as decimal strings after the conversion.
	 */
	public interface SetCoordinateListener {
		void setCoordinate(String latitude, String longitude);
	}

	@Override
	public void onRequestAdded(DataTask dataTask) {
	}

	@Override
	public void onRequestStart(DataTask dataTask) {
	}

	@Override
	public void onRequestSuccess(DataTask dataTask) {
	}

	@Override
	public void onRequestCanceled(DataTask dataTask) {
	}

	@Override
	public void onRequestFailed(DataTask dataTask) {
	}

}
