/*
 * Loads one user's mileage summary and fills the screen from it. launch puts the uid and name into
 * the intent. onCreate builds the top bar and a grid adapter bound to mCountryList, then
 * requestData sends one request through WengApplication's WengHttpProvider, with this activity as
 * observer. onRequestSuccess fills the distance and country-count texts, refills the country list
 * before notifying the adapter, and keeps the parsed wengs in mWengList. The map button hands
 * those wengs to DisplayMapOnlyActivity. onDestroy removes the observer.
 */
package com.calterio.wengweng.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fo.export.dataprovider.DataObserver;
import com.fo.export.dataprovider.DataTask;
import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.calterio.wengweng.R;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.adapter.MileageCountryAdapter;
import com.calterio.wengweng.base.BaseActivity;
import com.calterio.wengweng.common.authorize.CommonAuth;
import com.calterio.wengweng.model.weng.Weng;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 足迹: a user's travelled distance and the flags of the countries he posted from
 * ("get_mileage"); the map button shows his wengs on a map.
 */
public class MileageActivity extends BaseActivity implements View.OnClickListener,
		DataObserver.DataRequestObserver {
	private static final String UID = "uid";
	private static final String UNAME = "uname";
	/** DisplayMapOnlyActivity shows the map at this zoom + 2 */
	private static final int MAP_ZOOM = 2;

	private ImageView ivLeftBack;
	private TextView tvCenterTitle;
	private TextView tvMap;
	private TextView tvDistance;
	private TextView tvCountryNum;
	private GridView gvCountry;
	private MileageCountryAdapter mAdapter;

	private String mUid;
	private String mUname;
	/** country ids, in the order first visited */
	private ArrayList<String> mCountryList = new ArrayList<String>();
	/**
	 * Only onRequestSuccess fills this list. Before a reply arrives it is empty, and the map then
	 * opens at longitude 0, latitude 0.
	 */
	private ArrayList<Weng> mWengList = new ArrayList<Weng>();

	public static void launch(Context context, String uid, String uname) {
		Intent intent = new Intent(context, MileageActivity.class);
		intent.putExtra(UID, uid);
		intent.putExtra(UNAME, uname);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mileage);
		mUid = getIntent().getStringExtra(UID);
		mUname = getIntent().getStringExtra(UNAME);

		ivLeftBack = (ImageView) findViewById(R.id.topbar_leftbutton_image);
		ivLeftBack.setImageResource(R.drawable.btn_back_selector);
		ivLeftBack.setOnClickListener(this);
		tvCenterTitle = (TextView) findViewById(R.id.topbar_centertext);
		// The name is unknown while the profile that opened this has not loaded yet.
		tvCenterTitle.setText(getString(R.string.mileage_title, mUname != null ? mUname : ""));
		tvMap = (TextView) findViewById(R.id.topbar_rightbutton_text);
		tvMap.setText(R.string.poi_map);
		tvMap.setOnClickListener(this);

		tvDistance = (TextView) findViewById(R.id.mileage_distance_tv);
		tvCountryNum = (TextView) findViewById(R.id.mileage_country_num_tv);
		gvCountry = (GridView) findViewById(R.id.mileage_country_gridview);
		// The adapter holds mCountryList itself. The list is therefore cleared and refilled in
		// place, never replaced, and notifyDataSetChanged is called afterwards.
		mAdapter = new MileageCountryAdapter(this, mCountryList, gvCountry);
		gvCountry.setAdapter(mAdapter);

		requestData();
	}

	private void requestData() {
		HttpDataTask task = new HttpDataTask();
		task.canceler = this;
		task.httpMethod = 1;
		task.params = new HashMap<String, String>();
		task.params.put("t", "get_mileage");
		task.params.put("uid", mUid);
		task.requestUrl = "https://m.travelnotes.example/ww5/get.php";
		// This runs after the params and the URL are set, so it receives the finished task.
		CommonAuth.auth(task);

		showProgress();
		// The observer is registered under task.index before the request is sent, so this task's
		// callbacks reach this activity until onDestroy removes it.
		DataObserver.getInstance().addRequestObserver(this, task.index);
		WengApplication.getInstance().WengHttpProvider.request(task);
	}

	@Override
	public void onRequestSuccess(DataTask task) {
		hideProgress();
		try {
			JSONObject json = new JSONObject(new String(((HttpDataTask) task).data));
			// Any status other than 1 shows the server's info text and leaves the views unchanged.
			// A missing status reads as 0 through optInt, so it takes the same path.
			if (json.optInt("status") != 1) {
				Toast.makeText(this, json.optString("info"), Toast.LENGTH_SHORT).show();
				return;
			}
			JSONObject data = json.optJSONObject("data");
			if (data == null) {
				return;
			}
			// A missing distance reads as 0 through optInt.
			tvDistance.setText(getString(R.string.mileage_distance, data.optInt("distance")));

			mCountryList.clear();
			JSONArray countries = data.optJSONArray("countries");
			// A missing countries array leaves the list empty, so the count reads 0 and the grid
			// is cleared.
			for (int i = 0; countries != null && i < countries.length(); i++) {
				mCountryList.add(countries.optString(i));
			}
			tvCountryNum.setText(getString(R.string.mileage_country_num, mCountryList.size()));
			mAdapter.notifyDataSetChanged();

			mWengList.clear();
			JSONArray wengs = data.optJSONArray("weng");
			for (int i = 0; wengs != null && i < wengs.length(); i++) {
				// Each element is turned back into JSON text and parsed into a Weng by the app's
				// Gson. A non-object element gives null from optJSONObject. Its toString call then
				// throws, and the generic catch ends the loop, keeping the wengs read so far.
				mWengList.add(WengApplication.getInstance().gson.fromJson(
						wengs.optJSONObject(i).toString(), Weng.class));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestFailed(DataTask task) {
		hideProgress();
		Toast.makeText(this, "网络访问失败,请重新刷新!", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRequestAdded(DataTask task) {
	}

	@Override
	public void onRequestStart(DataTask task) {
	}

	@Override
	public void onRequestCanceled(DataTask task) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_leftbutton_image:
			finish();
			break;
		case R.id.topbar_rightbutton_text:
			// Centred on the latest weng; the map takes longitude first.
			Weng latest = mWengList.size() > 0 ? mWengList.get(0) : null;
			// The map falls back to 0, 0 when no weng came back. The current title text, which
			// includes the user's name, becomes the map title.
			DisplayMapOnlyActivity.launch(this, latest != null ? latest.getLng() : 0,
					latest != null ? latest.getLat() : 0, tvCenterTitle.getText().toString(),
					mWengList, MAP_ZOOM, DisplayMapOnlyActivity.MILEAGE_MAP);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(MileageActivity.class.getName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(MileageActivity.class.getName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DataObserver.getInstance().removeRequestObserver(this);
	}
}
