/*
 * Shows points of interest in seven category pages inside a ViewPager, with a row of seven top
 * tabs kept in step with the page shown. newInstance stores a sort key in the arguments, and
 * onCreate reads it back. initView maps that key to a start index, wires the pager, then builds
 * the tabs and highlights the start tab. Tab clicks and page swipes both update the shared
 * mCurrentItem and call setTopState. onDestroyView removes the child pages, and onResume and
 * onPause report page timing to Umeng analytics.
 */
package com.calterio.wengweng.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.calterio.wengweng.R;
import com.calterio.wengweng.base.BaseFragment;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("ValidFragment")
public class SearchPoiFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Tab labels in pager order: index i is the pager position, the top tab numbered i+1, and the
	 * sort key getItem uses at that position. The array's length sets getCount and how many page
	 * tags onDestroyView looks up, and initTopTab needs at least seven entries.
	 */
	private static final String[] CONTENT = new String[]{"全部", "景点", "住宿", "餐厅", "购物", "娱乐", "交通"};
	
	/**
	 * Argument key under which newInstance stores the sort key that onCreate reads back.
	 */
	private static final String INTENT_POI_SORT = "intent_poi_sort";
	
	/** 最上面的Tab **/
	private View tabTop01, tabTop02, tabTop03, tabTop04, tabTop05, tabTop06, tabTop07;
	private TextView tvTop01, tvTop02, tvTop03, tvTop04, tvTop05, tvTop06, tvTop07;
	private View lineTop01, lineTop02, lineTop03, lineTop04, lineTop05, lineTop06, lineTop07;
	
	private ViewPager pager;
	
	private boolean mHasLoadedOnce = false;
	/**
	 * Index of the selected tab, 0 to 6. initView, onClick and onPageSelected write it, and
	 * setTopState reads it so the highlighted tab follows the visible page.
	 */
	private int mCurrentItem = 0;
	private String mPoiSort;
	
	/**
	 * setTextSize(float) reads this value in scaled pixels (sp).
	 */
	private float topTextSize = 15.0f; 

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_search_friend;
	}
	
	/**
	 * Build the fragment through this method only: any other way leaves getArguments() null, and
	 * onCreate then fails on getString.
	 */
	public static SearchPoiFragment newInstance(String poiSort){
		SearchPoiFragment fragment = new SearchPoiFragment();
		Bundle args = new Bundle();
		args.putString(INTENT_POI_SORT, poiSort);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The child manager goes into the base-class field mFrgm. The adapter in initView and the
		// cleanup in onDestroyView both use it, so the pages belong to this fragment rather than
		// to the activity.
		mFrgm = getChildFragmentManager();
		mPoiSort = getArguments().getString(INTENT_POI_SORT);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisible() && isVisibleToUser && !mHasLoadedOnce && CONTENT == null) {
			mHasLoadedOnce = true;
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Reports the fragment as visible to the user whenever its activity is created, before the
        // base class handles the callback.
        setUserVisibleHint(true);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
	public void initView() {
    	// The order of these indices must match CONTENT and getItem. Unmatched values, including
    	// null, keep mCurrentItem unchanged, so a new fragment opens on tab 0.
    	if("get_all".equals(mPoiSort)){
    		mCurrentItem = 0;
    	}else if("get_scene".equals(mPoiSort)){
    		mCurrentItem = 1;
    	}else if("get_sleep".equals(mPoiSort)){
    		mCurrentItem = 2;
    	}else if("get_eat".equals(mPoiSort)){
    		mCurrentItem = 3;
    	}else if("get_shopping".equals(mPoiSort)){
    		mCurrentItem = 4;
    	}else if("get_entertainment".equals(mPoiSort)){
    		mCurrentItem = 5;
    	}else if("get_traffic".equals(mPoiSort)){
    		mCurrentItem = 6;
    	}
    	
        // The adapter must be set before setCurrentItem can select a page. The listener is added
        // after the first setCurrentItem, so that jump does not reach onPageSelected, which would
        // touch tab views that initTopTab has not found yet. initTopTab paints the first highlight
        // itself.
        FragmentPagerAdapter adapter = new SwitchAdapter(mFrgm);
        pager = (ViewPager) mView.findViewById(R.id.viewpager_search_friend);
        pager.setAdapter(adapter);
        pager.setCurrentItem(mCurrentItem);
        pager.setOnPageChangeListener(new MyOnPageChangeListener());
        
        initTopTab(mView);
	}
	
	/** 初始化最上面的框 **/
	private void initTopTab(View view){
		tabTop01 = view.findViewById(R.id.tab_top_navigation_01);
		tabTop02 = view.findViewById(R.id.tab_top_navigation_02);
		tabTop03 = view.findViewById(R.id.tab_top_navigation_03);
		tabTop04 = view.findViewById(R.id.tab_top_navigation_04);
		tabTop05 = view.findViewById(R.id.tab_top_navigation_05);
		tabTop06 = view.findViewById(R.id.tab_top_navigation_06);
		tabTop07 = view.findViewById(R.id.tab_top_navigation_07);
		
		tvTop01 = (TextView) view.findViewById(R.id.tv_top_navigation_01);
		tvTop02 = (TextView) view.findViewById(R.id.tv_top_navigation_02);
		tvTop03 = (TextView) view.findViewById(R.id.tv_top_navigation_03);
		tvTop04 = (TextView) view.findViewById(R.id.tv_top_navigation_04);
		tvTop05 = (TextView) view.findViewById(R.id.tv_top_navigation_05);
		tvTop06 = (TextView) view.findViewById(R.id.tv_top_navigation_06);
		tvTop07 = (TextView) view.findViewById(R.id.tv_top_navigation_07);
		
		lineTop01 = view.findViewById(R.id.line_top_navigation_01);
		lineTop02 = view.findViewById(R.id.line_top_navigation_02);
		lineTop03 = view.findViewById(R.id.line_top_navigation_03);
		lineTop04 = view.findViewById(R.id.line_top_navigation_04);
		lineTop05 = view.findViewById(R.id.line_top_navigation_05);
		lineTop06 = view.findViewById(R.id.line_top_navigation_06);
		lineTop07 = view.findViewById(R.id.line_top_navigation_07);
		
		tabTop01.setOnClickListener(this);
		tabTop02.setOnClickListener(this);
		tabTop03.setOnClickListener(this);
		tabTop04.setOnClickListener(this);
		tabTop05.setOnClickListener(this);
		tabTop06.setOnClickListener(this);
		tabTop07.setOnClickListener(this);
		
		// All seven tabs are made visible here, whatever visibility the layout gives them.
		tabTop01.setVisibility(View.VISIBLE);
		tabTop02.setVisibility(View.VISIBLE);
		tabTop03.setVisibility(View.VISIBLE);
		tabTop04.setVisibility(View.VISIBLE);
		tabTop05.setVisibility(View.VISIBLE);
		tabTop06.setVisibility(View.VISIBLE);
		tabTop07.setVisibility(View.VISIBLE);
		
		// The labels come from CONTENT, so tab text and page order are defined in one place.
		tvTop01.setText(CONTENT[0]);
		tvTop02.setText(CONTENT[1]);
		tvTop03.setText(CONTENT[2]);
		tvTop04.setText(CONTENT[3]);
		tvTop05.setText(CONTENT[4]);
		tvTop06.setText(CONTENT[5]);
		tvTop07.setText(CONTENT[6]);
		
		tvTop01.setTextSize(topTextSize);
		tvTop02.setTextSize(topTextSize);
		tvTop03.setTextSize(topTextSize);
		tvTop04.setTextSize(topTextSize);
		tvTop05.setTextSize(topTextSize);
		tvTop06.setTextSize(topTextSize);
		tvTop07.setTextSize(topTextSize);
		
		// This must follow every findViewById above, because setTopState dereferences all seven
		// tvTop and lineTop fields.
		setTopState(mCurrentItem);
	}
	
	/** 根据选择的不同设置Top状态 **/
	private void setTopState(int position){
		switch (position) {
		case 0:
			tvTop01.setTextColor(getResources().getColor(R.color.base_orange));
			tvTop02.setTextColor(getResources().getColor(R.color.dark_gray));
			tvTop03.setTextColor(getResources().getColor(R.color.dark_gray));
			tvTop04.setTextColor(getResources().getColor(R.color.dark_gray));
			tvTop05.setTextColor(getResources().getColor(R.color.dark_gray));
			tvTop06.setTextColor(getResources().getColor(R.color.dark_gray));
			tvTop07.setTextColor(getResources().getColor(R.color.dark_gray));
			
			lineTop01.setVisibility(View.VISIBLE);
			lineTop02.setVisibility(View.GONE);
			lineTop03.setVisibility(View.GONE);
			lineTop04.setVisibility(View.GONE);
			lineTop05.setVisibility(View.GONE);
			lineTop06.setVisibility(View.GONE);
			lineTop07.setVisibility(View.GONE);
			break;
		case 1:
			tvTop01.setTextColor(getResources().getColor(R.color.dark_gray));
			tvTop02.setTextColor(getResources().getColor(R.color.base_orange));
			tvTop03.setTextColor(getResources().getColor(R.color.dark_gray));
			tvTop04.setTextColor(getResources().getColor(R.color.dark_gray));
			tvTop05.setTextColor(getResources().getColor(R.color.dark_gray));
			tvTop06.setTextColor(getResources().getColor(R.color.dark_gray));
			tvTop07.setTextColor(getResources().getColor(R.color.dark_gray));
			
			lineTop01.setVisibility(View.GONE);
			lineTop02.setVisibility(View.VISIBLE);
			lineTop03.setVisibility(View.GONE);
			lineTop04.setVisibility(View.GONE);
			lineTop05.setVisibility(View.GONE);
			lineTop06.setVisibility(View.GONE);
			lineTop07.setVisibility(View.GONE);
			break;
		case 2:
			tvTop01.setTextColor(getResources().getColor(R.color.dark_gray));
			tvTop02.setTextColor(getResources().getColor(R.color.dark_gray));
			tvTop03.setTextColor(getResources().getColor(R.color.base_orange));
			tvTop04.setTextColor(getResources().getColor(R.color.dark_gray));
			tvTop05.setTextColor(getResources().getColor(R.color.dark_gray));
			tvTop06.setTextColor(getResources().getColor(R.color.dark_gray));
			tvTop07.setTextColor(getResources().getColor(R.color.dark_gray));
			
			lineTop01.setVisibility(View.GONE);
			lineTop02.setVisibility(View.GONE);
			lineTop03.setVisibility(View.VISIBLE);
			lineTop04.setVisibility(View.GONE);
			lineTop05.setVisibility(View.GONE);
			lineTop06.setVisibility(View.GONE);
			lineTop07.setVisibility(View.GONE);
			break;
			
		case 3:
			tvTop01.setTextColor(getResources().getColor(R.color.dark_gray));
			tvTop02.setTextColor(getResources().getColor(R.color.dark_gray));
			tvTop03.setTextColor(getResources().getColor(R.color.dark_gray));
			tvTop04.setTextColor(getResources().getColor(R.color.base_orange));
			tvTop05.setTextColor(getResources().getColor(R.color.dark_gray));
			tvTop06.setTextColor(getResources().getColor(R.color.dark_gray));
			tvTop07.setTextColor(getResources().getColor(R.color.dark_gray));
			
			lineTop01.setVisibility(View.GONE);
			lineTop02.setVisibility(View.GONE);
			lineTop03.setVisibility(View.GONE);
			lineTop04.setVisibility(View.VISIBLE);
			lineTop05.setVisibility(View.GONE);
			lineTop06.setVisibility(View.GONE);
			lineTop07.setVisibility(View.GONE);
			break;
		case 4:
			tvTop01.setTextColor(getResources().getColor(R.color.dark_gray));
			tvTop02.setTextColor(getResources().getColor(R.color.dark_gray));
			tvTop03.setTextColor(getResources().getColor(R.color.dark_gray));
			tvTop04.setTextColor(getResources().getColor(R.color.dark_gray));
			tvTop05.setTextColor(getResources().getColor(R.color.base_orange));
			tvTop06.setTextColor(getResources().getColor(R.color.dark_gray));
			tvTop07.setTextColor(getResources().getColor(R.color.dark_gray));
			
			lineTop01.setVisibility(View.GONE);
			lineTop02.setVisibility(View.GONE);
			lineTop03.setVisibility(View.GONE);
			lineTop04.setVisibility(View.GONE);
			lineTop05.setVisibility(View.VISIBLE);
			lineTop06.setVisibility(View.GONE);
			lineTop07.setVisibility(View.GONE);
			break;
		case 5:
			tvTop01.setTextColor(getResources().getColor(R.color.dark_gray));
			tvTop02.setTextColor(getResources().getColor(R.color.dark_gray));
			tvTop03.setTextColor(getResources().getColor(R.color.dark_gray));
			tvTop04.setTextColor(getResources().getColor(R.color.dark_gray));
			tvTop05.setTextColor(getResources().getColor(R.color.dark_gray));
			tvTop06.setTextColor(getResources().getColor(R.color.base_orange));
			tvTop07.setTextColor(getResources().getColor(R.color.dark_gray));
			
			lineTop01.setVisibility(View.GONE);
			lineTop02.setVisibility(View.GONE);
			lineTop03.setVisibility(View.GONE);
			lineTop04.setVisibility(View.GONE);
			lineTop05.setVisibility(View.GONE);
			lineTop06.setVisibility(View.VISIBLE);
			lineTop07.setVisibility(View.GONE);
			break;
			
		case 6:
			tvTop01.setTextColor(getResources().getColor(R.color.dark_gray));
			tvTop02.setTextColor(getResources().getColor(R.color.dark_gray));
			tvTop03.setTextColor(getResources().getColor(R.color.dark_gray));
			tvTop04.setTextColor(getResources().getColor(R.color.dark_gray));
			tvTop05.setTextColor(getResources().getColor(R.color.dark_gray));
			tvTop06.setTextColor(getResources().getColor(R.color.dark_gray));
			tvTop07.setTextColor(getResources().getColor(R.color.base_orange));
			
			lineTop01.setVisibility(View.GONE);
			lineTop02.setVisibility(View.GONE);
			lineTop03.setVisibility(View.GONE);
			lineTop04.setVisibility(View.GONE);
			lineTop05.setVisibility(View.GONE);
			lineTop06.setVisibility(View.GONE);
			lineTop07.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removing the pages after the view is gone means a new view gets new pages from getItem
		// instead of the old fragments.
		destoryChildFragment(R.id.viewpager_search_friend);
	}
	
	/** 销毁ViewPager中的Fragment **/
	private void destoryChildFragment(int viewId){
		// FragmentPagerAdapter tags each page it adds "android:switcher:" plus the pager id plus
		// the item id, and the item id defaults to the position. Looping 0..CONTENT.length-1
		// therefore finds every page. Positions whose page was never created return null and are
		// skipped.
		FragmentTransaction ft = mFrgm.beginTransaction();
		for (int i = 0; i < CONTENT.length; i++) { 
            Fragment f = mFrgm.findFragmentByTag(
                    "android:switcher:" + viewId + ":" + i);//ViewPager的固定用法
            if (f != null) {
                ft.remove(f);
            }
        }
        // onDestroyView can run after the host has saved its state, and commit() would then throw
        // IllegalStateException. With commitAllowingStateLoss the removal is simply left out of
        // the saved state.
        ft.commitAllowingStateLoss();
	}
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Umeng page timing starts here. onPause ends it with the same class-name string, so the
    	// two calls pair up.
    	MobclickAgent.onPageStart(SearchPoiFragment.class.getName());
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	MobclickAgent.onPageEnd(SearchPoiFragment.class.getName());
    }

	
	/** ViewPager的Adapter **/
	class SwitchAdapter extends FragmentPagerAdapter {
        /**
         * The manager passed in is mFrgm, so pages are added as children of this fragment.
         */
        public SwitchAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
        	// Each position builds a new detail fragment with its matching key.
        	// FragmentPagerAdapter calls getItem only when no page with that position's tag exists
        	// yet. Positions outside 0..6 give null, but getCount keeps the pager inside that
        	// range.
        	Fragment fragment = null;
        	switch (position) {
			case 0:
				fragment = SearchPoiDetailFragment.newInstance("get_all");
				break;
			case 1:
				fragment = SearchPoiDetailFragment.newInstance("get_scene");
				break;
			case 2:
				fragment = SearchPoiDetailFragment.newInstance("get_sleep");
				break;
			case 3:
				fragment = SearchPoiDetailFragment.newInstance("get_eat");
				break;
			case 4:
				fragment = SearchPoiDetailFragment.newInstance("get_shopping");
				break;
			case 5:
				fragment = SearchPoiDetailFragment.newInstance("get_entertainment");
				break;
			case 6:
				fragment = SearchPoiDetailFragment.newInstance("get_traffic");
				break;
			default:
				break;
			}
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps any non-negative position inside the array. For example, 9 % 7 = 2
            // gives CONTENT[2].
            return CONTENT[position % CONTENT.length];
        }

        @Override
        public int getCount() {
            // Seven pages, one per CONTENT entry and top tab.
            return CONTENT.length;
        }
    }

	@Override
	public void onClick(View v) {
		// Tab n selects index n-1. When the page changes, setCurrentItem also fires
		// onPageSelected, which repeats setTopState with the same index. The direct call keeps the
		// highlight right when the tapped tab is already the current page, because ViewPager
		// reports no selection then.
		switch (v.getId()) {
		case R.id.tab_top_navigation_01:
			mCurrentItem = 0;
			pager.setCurrentItem(mCurrentItem);
			setTopState(mCurrentItem);
			break;
			
		case R.id.tab_top_navigation_02:
			mCurrentItem = 1;
			pager.setCurrentItem(mCurrentItem);
			setTopState(mCurrentItem);
			break;
		case R.id.tab_top_navigation_03:
			mCurrentItem = 2;
			pager.setCurrentItem(mCurrentItem);
			setTopState(mCurrentItem);
			break;
		case R.id.tab_top_navigation_04:
			mCurrentItem = 3;
			pager.setCurrentItem(mCurrentItem);
			setTopState(mCurrentItem);
			break;
		case R.id.tab_top_navigation_05:
			mCurrentItem = 4;
			pager.setCurrentItem(mCurrentItem);
			setTopState(mCurrentItem);
			break;
		case R.id.tab_top_navigation_06:
			mCurrentItem = 5;
			pager.setCurrentItem(mCurrentItem);
			setTopState(mCurrentItem);
			break;
		case R.id.tab_top_navigation_07:
			mCurrentItem = 6;
			pager.setCurrentItem(mCurrentItem);
			setTopState(mCurrentItem);
			break;
		default:
			break;
		}
	}

	
	/** 自定义ViewPageChangeListener **/
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
		
		/**
		 * Only the final page selection drives the tabs. Scroll state and offsets are ignored.
		 */
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int selectPagePosition) {
			// Swipes arrive here, keeping mCurrentItem and the highlighted tab in step with the
			// pager.
			mCurrentItem = selectPagePosition;
			setTopState(mCurrentItem);
		}
		
	}
	
}
