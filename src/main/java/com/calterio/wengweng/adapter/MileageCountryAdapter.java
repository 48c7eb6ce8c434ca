/*
 * Shows a grid of country flag images built from a list of numeric id strings, and toasts the
 * country's Chinese name when a flag is tapped. Each id picks a drawable named country_flag_ plus
 * the id, looked up by name in this app's package. On a tap, the same id is looked up again in
 * CountryInfo's map.
 */
package com.calterio.wengweng.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.calterio.wengweng.R;
import com.calterio.wengweng.common.CountryInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MileageCountryAdapter extends BaseAdapter{
	/** 上下文*/
	private Context mContext;
	/** 数据列表*/
	private List<String> mList = new ArrayList<String>();
	/** 布局填充器***/
	private LayoutInflater mInflater;
	private GridView mGridView;
	
	/** Resource **/
	private Resources resource;
	/** 包名 **/
	private String pkgName;
	
	public MileageCountryAdapter(Context context,List<String> list,GridView gridView) {
		this.mContext = context;
		this.mList = list;
		this.mGridView = gridView;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		resource = mContext.getResources();
		pkgName = mContext.getPackageName();
	}
	
	@Override
	public int getCount() {
		return mList!=null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList!=null ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return mList==null ? 0 : position;
	}
	
	class ViewHolder{
		ImageView countryImg;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.view_layout_mileage_country_item, null);
			holder.countryImg = (ImageView)convertView.findViewById(R.id.iv_mileage_country);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(mList == null){
			return null;
		}
		String cmddid = mList.get(position);
		// The drawable is found by name at bind time, so adding a country means adding a resource
		// named to match; getIdentifier returns 0 when no such resource exists.
		holder.countryImg.setImageResource(resource.getIdentifier("country_flag_"+cmddid, "drawable", pkgName));
		holder.countryImg.setOnClickListener(new ImageClickListener(cmddid));
		return convertView;
	}
	
	class ImageClickListener implements View.OnClickListener{
		long cmddidClick;
		public ImageClickListener(String cmddid){
			// Parsed when the row is bound, so each id must be a decimal number that fits in a
			// long; otherwise Long.parseLong throws during getView.
			this.cmddidClick = Long.parseLong(cmddid);
		}

		@Override
		public void onClick(View v) {
			HashMap<String, CountryInfo.CountryNameMap> countryMap = CountryInfo.getInstance().getCountryMap();
			// The key is rebuilt from the long, so leading zeros are dropped: an id of "086" is
			// looked up as "86".
			CountryInfo.CountryNameMap cnm = countryMap.get(""+cmddidClick);
			
			Toast.makeText(mContext, cnm.getChineseName(), Toast.LENGTH_SHORT).show();
		}
	}
}
