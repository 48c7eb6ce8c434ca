/*
 * Shows a four-page swipeable screen of friend lists, where each page is a
 * SearchFriendDetailFragment built from one of the keys "get_focus", "get_fans", "get_near" or
 * "get_weibo" plus the uid passed in. The "position" argument picks the page shown first. A custom
 * row of four top tabs stays in step with the ViewPager. A tab click moves the pager, and a swipe
 * reaches setTopState through MyOnPageChangeListener, so both paths share mCurrentItem. When the
 * view is destroyed, the pages are removed from the child fragment manager by the tags
 * FragmentPagerAdapter gives them.
 */
package com.calterio.wengweng.fragment;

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

public class SearchFriendFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Holds the "position" argument. Only the four page keys change the start page; any other
     * value, or null, leaves mCurrentItem as it was, which is 0 on a fresh instance.
     */
    private String mFriendSort;

    /**
     * Handed unchanged to every detail page that SwitchAdapter creates.
     */
    private  String mNowuid;

    // 1.定义标题
    private static final String[] CONTENT = { "关注", "粉丝", "附近","微博"};

    // 2.定义ViewPager
    private ViewPager pager;

    private boolean mHasLoadedOnce = false;

    /**
     * Selected page index, 0 to 3. It is written by initView, onClick and onPageSelected, and read
     * by setTopState to decide which tab is highlighted.
     */
    private int mCurrentItem = 0;

    // 3.定义TopTabs
    private View tabTop01, tabTop02, tabTop03, tabTop04;
    private TextView tvTop01, tvTop02, tvTop03, tvTop04;
    private View lineTop01, lineTop02, lineTop03, lineTop04;
    /**
     * TextView.setTextSize(float) reads this value in sp units.
     */
    private float topTextSize = 15f;

    public SearchFriendFragment(){

    }

    /**
     * Values go into the arguments Bundle rather than constructor fields, so they come back when
     * the system recreates the fragment through the empty constructor.
     */
    public static SearchFriendFragment newInstance(String position, String nowuid) {
        SearchFriendFragment fragment = new SearchFriendFragment();
        Bundle bundle = new Bundle();
        bundle.putString("position", position);
        bundle.putString("nowuid", nowuid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_search_friend;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pages are nested in this fragment's child manager; destoryChildFragment must use this
        // same manager to find them again.
        mFrgm = getChildFragmentManager();
        mFriendSort = getArguments().getString("position");
        mNowuid = getArguments().getString("nowuid");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisible() && isVisibleToUser) {
            if (!mHasLoadedOnce && CONTENT == null) {
                // 设置标志位
                mHasLoadedOnce = true;
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setUserVisibleHint(true);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initView() {
        // Maps the argument key to a page index; for example, "get_near" selects 2.
        if("get_focus".equals(mFriendSort)){
            mCurrentItem = 0;
        }else if("get_fans".equals(mFriendSort)){
            mCurrentItem = 1;
        }else if("get_near".equals(mFriendSort)){
            mCurrentItem = 2;
        }else if("get_weibo".equals(mFriendSort)){
            mCurrentItem = 3;
        }
        SwitchAdapter adapter = new SwitchAdapter(mFrgm);
        pager = (ViewPager) mView.findViewById(R.id.viewpager_search_friend);
        pager.setAdapter(adapter);
        // The listener is attached only after this call, so choosing the first page fires no
        // onPageSelected while the tab views are still unset. initTopTab applies the highlight
        // itself at its end.
        pager.setCurrentItem(mCurrentItem);
        // With four pages and a limit of 2, up to two pages on each side are kept alive. For
        // example, from page 3, pages 1 and 2 are retained, while page 0 may be torn down.
        pager.setOffscreenPageLimit(2);
        pager.setOnPageChangeListener(new MyOnPageChangeListener());
        initTopTab(mView);
    }

    /**
     * Supplies the four pages and their titles from CONTENT; getCount ties the page count to that
     * array's length.
     */
    class SwitchAdapter extends FragmentPagerAdapter {

        public SwitchAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment = null;

            switch (position) {

                case 0:
                    fragment = SearchFriendDetailFragment.newInstance("get_focus", mNowuid);
                    break;
                case 1:
                    fragment = SearchFriendDetailFragment.newInstance("get_fans", mNowuid);
                    break;
                case 2:
                    fragment = SearchFriendDetailFragment.newInstance("get_near", mNowuid);
                    break;
                case 3:
                    fragment = SearchFriendDetailFragment.newInstance("get_weibo", mNowuid);
                    break;

                default:
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps any index inside the array; for example, 5 % 4 gives 1, the second
            // title.
            return CONTENT[position % CONTENT.length];
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }
    }



    // ViewPage切换监听
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        /**
         * Fires for swipes and for setCurrentItem calls made after the listener is attached,
         * keeping the tab highlight in step with the page.
         */
        @Override
        public void onPageSelected(int position) {
            mCurrentItem = position;
            setTopState(mCurrentItem);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        destoryChildFragment(R.id.viewpager_search_friend);
    }

    /**
     * Builds the tag that FragmentPagerAdapter gives each page, "android:switcher:" + container id
     * + ":" + item id, where the item id defaults to the position. It removes every page it finds
     * in one transaction; positions with no fragment are skipped.
     */
    private void destoryChildFragment(int viewId) {
        FragmentTransaction ft = mFrgm.beginTransaction();
        for (int i = 0; i < CONTENT.length; i++) {
            Fragment childFragment = mFrgm.findFragmentByTag("android:switcher:" + viewId + ":" + i);
            if (childFragment != null) {
                ft.remove(childFragment);
            }
        }
        // Allowing state loss stops the commit from throwing when it runs after the host has saved
        // its state.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page-start tracking here pairs with the page-end call in onPause under the same class
        // name.
        MobclickAgent.onPageStart(SearchFriendFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(SearchFriendFragment.class.getName());
    }

    @Override
    public void onClick(View v) {// 切换按钮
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
            default:
                break;
        }
    }

    /**
     * 初始化切换按钮
     * @param view
     */
    private void initTopTab(View view) {
        tabTop01 = view.findViewById(R.id.tab_top_navigation_01);
        tabTop02 = view.findViewById(R.id.tab_top_navigation_02);
        tabTop03 = view.findViewById(R.id.tab_top_navigation_03);
        tabTop04 = view.findViewById(R.id.tab_top_navigation_04);
        tvTop01 = (TextView) view.findViewById(R.id.tv_top_navigation_01);
        tvTop02 = (TextView) view.findViewById(R.id.tv_top_navigation_02);
        tvTop03 = (TextView) view.findViewById(R.id.tv_top_navigation_03);
        tvTop04 = (TextView) view.findViewById(R.id.tv_top_navigation_04);
        lineTop01 = view.findViewById(R.id.line_top_navigation_01);
        lineTop02 = view.findViewById(R.id.line_top_navigation_02);
        lineTop03 = view.findViewById(R.id.line_top_navigation_03);
        lineTop04 = view.findViewById(R.id.line_top_navigation_04);
        tabTop01.setOnClickListener(this);
        tabTop02.setOnClickListener(this);
        tabTop03.setOnClickListener(this);
        tabTop04.setOnClickListener(this);
        tabTop01.setVisibility(View.VISIBLE);
        tabTop02.setVisibility(View.VISIBLE);
        tabTop03.setVisibility(View.VISIBLE);
        tabTop04.setVisibility(View.VISIBLE);
        tvTop01.setText(CONTENT[0]);
        tvTop02.setText(CONTENT[1]);
        tvTop03.setText(CONTENT[2]);
        tvTop04.setText(CONTENT[3]);
        tvTop01.setTextSize(topTextSize);
        tvTop02.setTextSize(topTextSize);
        tvTop03.setTextSize(topTextSize);
        tvTop04.setTextSize(topTextSize);
        setTopState(mCurrentItem);
    }

    /**
     * Colours the chosen tab's label base_orange and shows only its underline; the other three
     * turn dark_gray with their lines GONE. A position outside 0 to 3 changes nothing, and the tab
     * views must already be set by initTopTab.
     */
    private void setTopState(int poisition) {
        switch (poisition) {
            case 0:
                tvTop01.setTextColor(getResources().getColor(R.color.base_orange));
                tvTop02.setTextColor(getResources().getColor(R.color.dark_gray));
                tvTop03.setTextColor(getResources().getColor(R.color.dark_gray));
                tvTop04.setTextColor(getResources().getColor(R.color.dark_gray));
                lineTop01.setVisibility(View.VISIBLE);
                lineTop02.setVisibility(View.GONE);
                lineTop03.setVisibility(View.GONE);
                lineTop04.setVisibility(View.GONE);
                break;
            case 1:
                tvTop01.setTextColor(getResources().getColor(R.color.dark_gray));
                tvTop02.setTextColor(getResources().getColor(R.color.base_orange));
                tvTop03.setTextColor(getResources().getColor(R.color.dark_gray));
                tvTop04.setTextColor(getResources().getColor(R.color.dark_gray));
                lineTop01.setVisibility(View.GONE);
                lineTop02.setVisibility(View.VISIBLE);
                lineTop03.setVisibility(View.GONE);
                lineTop04.setVisibility(View.GONE);
                break;
            case 2:
                tvTop01.setTextColor(getResources().getColor(R.color.dark_gray));
                tvTop02.setTextColor(getResources().getColor(R.color.dark_gray));
                tvTop03.setTextColor(getResources().getColor(R.color.base_orange));
                tvTop04.setTextColor(getResources().getColor(R.color.dark_gray));
                lineTop01.setVisibility(View.GONE);
                lineTop02.setVisibility(View.GONE);
                lineTop03.setVisibility(View.VISIBLE);
                lineTop04.setVisibility(View.GONE);
                break;
            case 3:
                tvTop01.setTextColor(getResources().getColor(R.color.dark_gray));
                tvTop02.setTextColor(getResources().getColor(R.color.dark_gray));
                tvTop03.setTextColor(getResources().getColor(R.color.dark_gray));
                tvTop04.setTextColor(getResources().getColor(R.color.base_orange));
                lineTop01.setVisibility(View.GONE);
                lineTop02.setVisibility(View.GONE);
                lineTop03.setVisibility(View.GONE);
                lineTop04.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }
}
