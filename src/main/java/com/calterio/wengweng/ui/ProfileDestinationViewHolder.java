/*
 * Binds one row of a user's destination timeline: an optional year header, an optional country
 * header with flag, the month range, destination name, photo count and a horizontal strip of photo
 * thumbnails. reloadData copies the bound destination's photos into wengList, which the inner
 * adapter reads directly, and records paging values from the destination. When the strip reports
 * it is running out of data and more pages exist, the holder requests the next page from
 * GetUserJourneyDetailAPI, passing wengList as the data container and itself as callback.
 * onCallbacked then stores the new paging values and refreshes the strip, and tapping a thumbnail
 * opens its detail screen.
 */
package com.calterio.wengweng.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fo.export.listitemview.ListItemViewHolder;
import com.fo.export.model.ModelItem;
import com.fo.export.util.DensityUtil;
import com.calterio.wengweng.R;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.activity.WengDetailActivity;
import com.calterio.wengweng.api.GetUserJourneyDetailAPI;
import com.calterio.wengweng.base.BaseCallbackListener;
import com.calterio.wengweng.common.CountryInfo;
import com.calterio.wengweng.model.userinfo.ProfileDestination;
import com.calterio.wengweng.model.userinfo.ProfileDestinationModel;
import com.calterio.wengweng.model.weng.PicWeng;
import com.calterio.wengweng.utils.UmengEventUtils;
import com.calterio.wengweng.widget.HorizontalListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 用户页目的地列表项ViewHolder
 * 
 */
public class ProfileDestinationViewHolder extends ListItemViewHolder implements
		AdapterView.OnItemClickListener, HorizontalListView.RunningOutOfDataListener, BaseCallbackListener {

	/** 图片加载 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/** Resources */
	private Resources resource;
	/** PackageName */
	private String pkgName;

	/** 年份展示layout */
	private LinearLayout layoutYear;
	/** 具体年 */
	private TextView tvYear;
	/** 国家layout */
	private RelativeLayout layoutCountry;
	/** 国家中文名字 */
	private TextView tvCountryName;
	/** 国家原文名字 */
	private TextView tvCountryOriginName;
	/** 国家旗帜 */
	private ImageView ivCountry;
	/** 微作base */
	private RelativeLayout layoutWeng;
	/** 月份 */
	private TextView tvMonth;
	/** 目的地名称 */
	private TextView tvMddName;
	/** 微作数量 */
	private TextView tvWengNum;
	/** 微作layout */
	private LinearLayout layoutScrollViewWeng;
	/** 水平list */
	private HorizontalListView listviewHorizontal;

	/** ProfileDestination */
	private ProfileDestination pd;
	/** horizontalAdapter */
	private HorizontalAdapter adapter;
	/** 微作集合 */
	private ArrayList<PicWeng> wengList;

	/** 用于分页 */
	private long num;
	/**
	 * 1 while more photos may be fetched, 0 otherwise; set from num and nextStart on bind, then
	 * from each callback bundle.
	 */
	private long nextPage;
	/**
	 * Offset sent with the next page request; replaced by the value each callback returns.
	 */
	private long nextStart;

	@Override
	public int getResId() {
		return R.layout.profile_list_view;
	}

	@Override
	public void init(View view) {
		// Cached so reloadData can look up flag drawables by name at runtime.
		resource = context.getResources();
		pkgName = context.getPackageName();

		layoutYear = (LinearLayout) view.findViewById(R.id.mine_year_layout);
		tvYear = (TextView) view.findViewById(R.id.mine_year);
		layoutCountry = (RelativeLayout) view
				.findViewById(R.id.mine_country_layout);
		tvCountryName = (TextView) view
				.findViewById(R.id.mine_country_name_tv);
		tvCountryOriginName = (TextView) view
				.findViewById(R.id.mine_country_name_origin_tv);
		ivCountry = (ImageView) view.findViewById(R.id.mine_country_image);
		layoutWeng = (RelativeLayout) view.findViewById(R.id.mine_weng_layout);
		tvMonth = (TextView) view.findViewById(R.id.mine_month_tv);
		tvMddName = (TextView) view.findViewById(R.id.mine_mmd_name_tv);
		tvWengNum = (TextView) view.findViewById(R.id.mine_weng_num_tv);
		layoutScrollViewWeng = (LinearLayout) view
				.findViewById(R.id.weng_layout);
		listviewHorizontal = (HorizontalListView) view
				.findViewById(R.id.mine_weng_horizontal_image);
		listviewHorizontal.setHorizontalFadingEdgeEnabled(true);
		listviewHorizontal.setOnItemClickListener(this);
		listviewHorizontal.setRunningOutOfDataListener(this, 1);

		// Created once per holder and cleared and refilled on each bind, so the adapter and any
		// pending request share the same list object.
		wengList = new ArrayList<PicWeng>();
		adapter = new HorizontalAdapter(context);
		listviewHorizontal.setAdapter(adapter);

	}

	@Override
	protected void reloadData(ModelItem modelItem) {
		HashMap<String, CountryInfo.CountryNameMap> countryMap = CountryInfo
				.getInstance().getCountryMap();
		// The country map is loaded lazily the first time it is found empty.
		if (countryMap.size() == 0) {
			CountryInfo.getInstance().load();
			countryMap = CountryInfo.getInstance().getCountryMap();
		}

		ProfileDestinationModel.ProfileDestinationModelItem item = (ProfileDestinationModel.ProfileDestinationModelItem) modelItem;
		if (item != null) {
			pd = item.pd;

			if (pd != null) {
				num = pd.getNum();
				nextStart = pd.getNext_start();
				// Example: num 30 with next_start 20 gives nextPage 1; num 20 with next_start 20
				// gives 0, so no further requests are made.
				if (num > nextStart) {
					nextPage = 1;
				} else {
					nextPage = 0;
				}

				if (item.isYearShow) {
					layoutYear.setVisibility(View.VISIBLE);
					tvYear.setText(parseYearStr(pd.getStart_ptime()));
				} else {
					layoutYear.setVisibility(View.GONE);
				}

				if (item.isCountryShow) {
					long cmddId = pd.getCmddid();
					// The map is keyed by the id as a string, for example cmddid 12 looks up "12".
					CountryInfo.CountryNameMap cnm = countryMap.get(""+cmddId);
					if (cnm != null) {
						layoutCountry.setVisibility(View.VISIBLE);
						tvCountryName.setText(cnm.getChineseName());
						tvCountryOriginName.setText(cnm.getOriginName());
						// The flag is found by resource name, so cmddid 12 needs a drawable named
						// country_flag_12; getIdentifier returns 0 when none exists.
						ivCountry.setImageResource(resource.getIdentifier(
								"country_flag_" + cmddId, "drawable", pkgName));
					} else {
						// The country header stays hidden when the id is absent from the map, even
						// if the item asks for it.
						layoutCountry.setVisibility(View.GONE);
					}
				} else {
					layoutCountry.setVisibility(View.GONE);
				}

				tvMonth.setText(parseMonthStr2Date(pd.getStart_ptime(),
						pd.getEnd_ptime()));
				layoutWeng.setVisibility(View.VISIBLE);

				if (!TextUtils.isEmpty(pd.getMddname())) {
					tvMddName.setText(pd.getMddname());
				} else {
					tvMddName.setText("");
				}
				// Shows the total from the destination, not how many thumbnails are currently
				// loaded.
				tvWengNum.setText(pd.getNum() + "");

				PicWeng wengs[] = pd.getWengs();
				// Previous row's photos are removed first because this holder's list is reused
				// across binds.
				if (wengList.size() > 0) {
					wengList.clear();
				}
				for (PicWeng weng : wengs) {
					wengList.add(weng);
				}
				// Redraws the strip with the newly copied photos.
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 解析年份
	 */
	private String parseYearStr(String pTime) {
		// An empty time gives an empty year; text that fails to parse gives "-1", since startYear
		// keeps its initial value.
		if (TextUtils.isEmpty(pTime)) {
			return "";
		} else {
			// Input must match yyyy-MM-dd HH:mm:ss; only the year field is returned.
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
			Date startDate = null;
			int startYear = -1;
			try {
				startDate = formatter.parse(pTime);
				Calendar cal = Calendar.getInstance();
				cal.setTime(startDate);
				startYear = cal.get(Calendar.YEAR);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return startYear + "";
		}
	}

	/**
	 * 根据startTime和endTime计算月;
	 */
	private String parseMonthStr2Date(String startTime, String endTime) {
		// Date.getMonth is 0-based, so +1 below turns it into a calendar month.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date startDate;
		Date endDate;
		int startMonth = -1;
		int endMonth = -1;

		try {
			startDate = formatter.parse(startTime);
			endDate = formatter.parse(endTime);
			startMonth = startDate.getMonth() + 1;
			endMonth = endDate.getMonth() + 1;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String str = "";
		// Example: start month 3 and end month 3 give "3月"; 3 and 5 give "3-5月". If either string
		// fails to parse, both months stay -1 and the result is "-1月".
		if (startMonth == endMonth) {
			str = startMonth + "月";
		} else {
			str = startMonth + "-" + endMonth + "月";
		}
		return str;
	}

	/**
	 * Reads the outer holder's wengList directly rather than keeping its own copy.
	 */
	private class HorizontalAdapter extends BaseAdapter {

		private Context context;

		public HorizontalAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return wengList == null ? 0 : wengList.size();
		}

		@Override
		public Object getItem(int position) {
			return wengList == null ? null : wengList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PicWeng weng = (PicWeng) getItem(position);

			if (weng != null) {
				// New cells are 80dp square, center-cropped ImageViews; recycled views keep their
				// size and scale type.
				if (convertView == null) {
					ImageView wiv = new ImageView(context);
					int width = DensityUtil.dip2px(80);
					LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(width, width);
					wiv.setLayoutParams(p);
					wiv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					convertView = wiv;
				}
				// An image is requested only when the photo has a non-empty URL.
				if (weng.getPic() != null
						&& !TextUtils.isEmpty(weng.getPic().getPurl())) {
					imageLoader.displayImage(weng.getPic().getPurl(),
							(ImageView) convertView, WengApplication
									.getInstance().wengImageOptions);
				}
			}
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Taken from the strip's adapter, so the position maps into wengList.
		PicWeng pw = (PicWeng) parent.getItemAtPosition(position);
		if (pw != null) {
			WengDetailActivity.launch(context, pw.getWengid());
			UmengEventUtils.clickWengDetail(context);
		}

	}

	@Override
	public void onRunningOutOfData() {
		// No request is sent once nextPage is 0; the request uses the destination from the last
		// bind.
		if (nextPage > 0) {
			GetUserJourneyDetailAPI.getInstance()
					.setCallBackListener(this).setDataContainer(wengList)
					.request(context, pd.getMddid(), pd.getUid(), pd.getStart_ptime(), 
							pd.getEnd_ptime(), nextStart);
		}
	}

	@Override
	public void onCallbacked(Bundle bundle) {
		// Bundle.getLong returns 0 for a missing key, which stops further paging.
		nextPage = bundle.getLong("next_page");
		nextStart = bundle
				.getLong("next_start");
		// Refreshes the strip so photos added to wengList by the request appear.
		adapter.notifyDataSetChanged();

	}
}
