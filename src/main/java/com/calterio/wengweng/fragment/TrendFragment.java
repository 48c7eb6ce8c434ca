/*
 * Hosts three child pages (best, friends, channel) in a ViewPager, with a custom three-tab header
 * above it. Tab clicks and page swipes both set mCurrentItem and call setTopState, which colours
 * the chosen tab orange and shows only its underline, so header and pager agree whichever the user
 * touches. The fragment registers with the shared TipsOfNewMessage, which calls
 * DisplayTopButtonTips to show or hide a badge on each tab. getInstance keeps one instance in a
 * static field until destoryFragment clears it.
 */
package com.calterio.wengweng.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calterio.wengweng.R;
import com.calterio.wengweng.base.BaseFragment;
import com.calterio.wengweng.model.tips.TipsOfNewMessage;
import com.umeng.analytics.MobclickAgent;

public class TrendFragment extends BaseFragment implements TipsOfNewMessage.TrendFragmentTopButtonListener, View.OnClickListener{

	/**
	 * Page positions; the adapter, the tab header and CONTENT all use this order.
	 */
	private static final int TREND_INDEX_BEST = 0;
	private static final int TREND_INDEX_FRIENDS = 1;
	private static final int TREND_INDEX_CHANNEL = 2;

	/**
	 * Instance returned by getInstance; only destoryFragment resets it.
	 */
	public static TrendFragment mFragment;
	private int mCurrentItem= 0;
	
	public ViewPager pager;
	/**
	 * Tab titles, padded with spaces; its length sets the page count to three.
	 */
	public static final String[] CONTENT = new String[] { "    精选    ", "    好友    ", "    直播    ",};
	
	private TextView tvTop01,tvTop02,tvTop03,tvSelectionNum,tvNewWengNum,tvSubNum;	
	private View lineTop01,lineTop02,lineTop03,tabTop01,tabTop02,tabTop03;
	
	private TipsOfNewMessage mtTipsOfNewMessage;

	public  static TrendFragment getInstance(){
		if(mFragment == null){
			mFragment =new TrendFragment();
		}
		return mFragment;
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_trend;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Child fragment manager, so the three pages are nested in this fragment rather than owned
		// by the activity.
		mFrgm= getChildFragmentManager();
		mCurrentItem = TREND_INDEX_BEST;
	}

	@Override
	public void initView() {
		FragmentPagerAdapter adapter = new SwitchPageAdapter(mFrgm);
		pager = (ViewPager)mView.findViewById(R.id.pager);
		pager.setAdapter(adapter);
		pager.setCurrentItem(TREND_INDEX_BEST);
		pager.setOnPageChangeListener(new MyOnPageChangeListener());
		initTopTab(mView);
	}
	
	private void initTopTab(View view) {
		tabTop01 = view.findViewById(R.id.tab_top_navigation_01);
		tabTop02 = view.findViewById(R.id.tab_top_navigation_02);
		tabTop03 = view.findViewById(R.id.tab_top_navigation_03);
		tvTop01 = (TextView) view.findViewById(R.id.tv_top_navigation_01);
		tvTop02 = (TextView)view.findViewById(R.id.tv_top_navigation_02);
		tvTop03 = (TextView)view.findViewById(R.id.tv_top_navigation_03);
		lineTop01 = view.findViewById(R.id.line_top_navigation_01);
		lineTop02 = view.findViewById(R.id.line_top_navigation_02);
		lineTop03 = view.findViewById(R.id.line_top_navigation_03);
		tabTop01.setOnClickListener(this);
		tabTop02.setOnClickListener(this);
		tabTop03.setOnClickListener(this);
		
		tabTop01.setVisibility(View.VISIBLE);
		tabTop02.setVisibility(View.VISIBLE);
		tabTop03.setVisibility(View.VISIBLE);
		
		tvTop01.setText(CONTENT[0]);
		tvTop02.setText(CONTENT[1]);
		tvTop03.setText(CONTENT[2]);
		
		mtTipsOfNewMessage = TipsOfNewMessage.getInstance();
		// From here on, TipsOfNewMessage can call DisplayTopButtonTips on this fragment.
		mtTipsOfNewMessage.setmTrendFragmentTopButtonListener(this);
		tvSelectionNum = (TextView)view.findViewById(R.id.tv_top_navigation_01_num);
		tvNewWengNum = (TextView)view.findViewById(R.id.tv_top_navigation_02_num);
		tvSubNum = (TextView)view.findViewById(R.id.tv_top_navigation_03_num);
		// Applies the first highlight; onCreate set mCurrentItem to the best page.
		setTopState(mCurrentItem);
	}
	 
	  /**
	   * Highlights the tab at the given position and hides the other two underlines; any other
	   * position changes nothing.
	   */
	  private void setTopState(int poisition) 
	  { 
		  switch(poisition)
		  {
		  case TREND_INDEX_BEST:
			  tvTop01.setTextColor(getResources().getColor(R.color.base_orange));
			  tvTop02.setTextColor(getResources().getColor(R.color.black));
			  tvTop03.setTextColor(getResources().getColor(R.color.black));
			  lineTop01.setVisibility(View.VISIBLE);
			  lineTop02.setVisibility(View.GONE);
			  lineTop03.setVisibility(View.GONE);
			  break;
		  case TREND_INDEX_FRIENDS:
			  tvTop01.setTextColor(getResources().getColor(R.color.black));
			  tvTop02.setTextColor(getResources().getColor(R.color.base_orange));
			  tvTop03.setTextColor(getResources().getColor(R.color.black));
			  lineTop01.setVisibility(View.GONE);
			  lineTop02.setVisibility(View.VISIBLE);
			  lineTop03.setVisibility(View.GONE);
			  break;
		  case TREND_INDEX_CHANNEL:
			  tvTop01.setTextColor(getResources().getColor(R.color.black));
			  tvTop02.setTextColor(getResources().getColor(R.color.black));
			  tvTop03.setTextColor(getResources().getColor(R.color.base_orange));
			  lineTop01.setVisibility(View.GONE);
			  lineTop02.setVisibility(View.GONE);
			  lineTop03.setVisibility(View.VISIBLE);
			  break;
		  default:
			  break;
		  }

	  } 
	
	/**
	 * Creates a new child fragment for each of the three positions; any other position yields
	 * null.
	 */
	class SwitchPageAdapter extends FragmentPagerAdapter {
		
		public SwitchPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case TREND_INDEX_BEST:
				fragment = BestFragment.newInstance();
				break;
			case TREND_INDEX_FRIENDS:
				fragment = FriendsFragment.newInstance();
				break;
			case TREND_INDEX_CHANNEL:

				fragment = ChannelFragment.newInstance();
				break;
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps any position inside the three titles, e.g. position 4 gives
			// CONTENT[1].
			return CONTENT[position % CONTENT.length];
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
		
        @Override  
        public Object instantiateItem(ViewGroup container, int position) {  
                return super.instantiateItem(container, position);  
        }  
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		/**
		 * Keeps the tab highlight in step when the user swipes between pages.
		 */
		@Override
		public void onPageSelected(int position) {
			mCurrentItem = position;
			setTopState(mCurrentItem);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart (TrendFragment.class.getName()); 
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TrendFragment.class.getName());
	}
	
	@Override
	public void DisplayTopButtonTips(int newselection, int newweng, int newsub) {
		
		if(newselection > 0)
			tvSelectionNum.setVisibility(View.VISIBLE);
		else
			tvSelectionNum.setVisibility(View.INVISIBLE);
			
		if(newweng > 0)
			tvNewWengNum.setVisibility(View.VISIBLE);
		else
			tvNewWengNum.setVisibility(View.INVISIBLE);
		
		if(newsub > 0)
			tvSubNum.setVisibility(View.VISIBLE);
		else
			tvSubNum.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.tab_top_navigation_01:
			mCurrentItem = TREND_INDEX_BEST;
			pager.setCurrentItem(mCurrentItem);
			setTopState(mCurrentItem);
			break;
		case R.id.tab_top_navigation_02:
			mCurrentItem = TREND_INDEX_FRIENDS;
			pager.setCurrentItem(mCurrentItem);
			setTopState(mCurrentItem);
			break;
		case R.id.tab_top_navigation_03:
			mCurrentItem = TREND_INDEX_CHANNEL;
			pager.setCurrentItem(mCurrentItem);
			setTopState(mCurrentItem);
			break;
		default:
			break;
		} 			
	}
	
    @Override
    public void onDestroy() {
      super.onDestroy();
    }

    /**
     * Drops the static instance so the next getInstance builds a new fragment.
     */
    public static void destoryFragment(){
    	if(mFragment != null){
    		mFragment =null;
    	}
    }
}
