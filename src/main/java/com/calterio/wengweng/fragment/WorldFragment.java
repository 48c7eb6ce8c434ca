/*
 * Hosts a two-page ViewPager under a custom top tab bar, keeps the tab highlight in step with the
 * shown page, and shows a badge on the first tab when new-activity tips arrive. onCreate stores
 * the child fragment manager, and initView later hands it to SwitchAdapter, so onCreate must run
 * before initView. Swipes reach setTopState through MyOnPageChangeListener and tab taps reach it
 * through onClick, and both record the page in mCurrentItem. The fragment registers for
 * TipsOfNewMessage callbacks while its views exist and unregisters in onDestroyView. getInstance
 * shares one instance until destoryFragment clears it.
 */
package com.calterio.wengweng.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calterio.wengweng.R;
import com.calterio.wengweng.activity.setting.SearchBoxActivity;
import com.calterio.wengweng.base.BaseFragment;
import com.calterio.wengweng.model.tips.TipsOfNewMessage;
import com.calterio.wengweng.utils.UmengEventUtils;
import com.umeng.analytics.MobclickAgent;

public class WorldFragment extends BaseFragment implements
        View.OnClickListener, TipsOfNewMessage.WorldFragmentFollowNewButtonListener {
    /**
     * Lazily created shared instance; getInstance keeps returning it until destoryFragment sets it
     * back to null.
     */
    private static WorldFragment mFragment;
    /**
     * Tab labels; their count is also the page count from SwitchAdapter.getCount, so adding a
     * label needs a matching case in getItem.
     */
    private static final String[] CONTENT = new String[]{"   热门推荐   ", "   蜂神榜   "};
    public ViewPager pager;
    private View tabTop01, tabTop02;
    private TextView tvTop01, tvTop02;
    private View lineTop01, lineTop02;
    private ImageView ivSearchMdd;
    /**
     * Index of the selected page, written both by the swipe listener and by tab clicks, and read
     * by initTopTab to paint the bar.
     */
    private int mCurrentItem = 0;
    private TextView tvActivityNum;
    private TipsOfNewMessage mtTipsOfNewMessage;

    public static WorldFragment getInstance() {
        if (mFragment == null) {
            mFragment = new WorldFragment();
        }
        return mFragment;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_world;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The child manager scopes the two page fragments to this fragment; initView relies on
        // this being set first.
        mFrgm = getChildFragmentManager();
    }

    @Override
    public void initView() {
        // SwitchAdapter supplies TopPicksFragment for page 0 and RankingListFragment for page 1.
        FragmentPagerAdapter adapter = new SwitchAdapter(
                mFrgm);
        pager = (ViewPager) mView.findViewById(R.id.pager);
        pager.setAdapter(adapter);
        pager.setCurrentItem(0);
        // Swipes update the tab highlight through this listener.
        pager.setOnPageChangeListener(new MyOnPageChangeListener());
        initTopTab(mView);
    }

    /**
     * Finds the tab views, wires clicks, sets the labels from CONTENT and registers for tip
     * callbacks, then paints the highlight for mCurrentItem.
     */
    private void initTopTab(View view) {
        tabTop01 = view.findViewById(R.id.tab_top_navigation_01);
        tabTop02 = view.findViewById(R.id.tab_top_navigation_02);
        tvTop01 = (TextView) view.findViewById(R.id.tv_top_navigation_01);
        tvTop02 = (TextView) view.findViewById(R.id.tv_top_navigation_02);
        lineTop01 = view.findViewById(R.id.line_top_navigation_01);
        lineTop02 = view.findViewById(R.id.line_top_navigation_02);
        tabTop01.setOnClickListener(this);
        // The second tab listens on its text view rather than its container, which is why onClick
        // matches tv_top_navigation_02.
        tvTop02.setOnClickListener(this);

        tabTop01.setVisibility(View.VISIBLE);
        tabTop02.setVisibility(View.VISIBLE);

        tvTop01.setText(CONTENT[0]);
        tvTop02.setText(CONTENT[1]);

        ivSearchMdd = (ImageView) view.findViewById(R.id.iv_search_mdd);
        ivSearchMdd.setOnClickListener(this);
        tvActivityNum = (TextView) view.findViewById(R.id.tv_top_navigation_01_num);

        mtTipsOfNewMessage = TipsOfNewMessage.getInstance();
        // From here on DisplayTopButtonTips can be called on this fragment; onDestroyView undoes
        // the registration.
        mtTipsOfNewMessage.setmWorldFragmentFollowNewButtonListener(this);

        setTopState(mCurrentItem);
    }

    /**
     * Colours the selected label orange and shows its underline, and turns the other label black
     * with its line gone; a position other than 0 or 1 leaves the bar unchanged.
     */
    private void setTopState(int poisition) {
        switch (poisition) {
            case 0:
                tvTop01.setTextColor(getResources().getColor(R.color.base_orange));
                tvTop02.setTextColor(getResources().getColor(R.color.black));
                lineTop01.setVisibility(View.VISIBLE);
                lineTop02.setVisibility(View.GONE);
                break;

            case 1:
                tvTop01.setTextColor(getResources().getColor(R.color.black));
                tvTop02.setTextColor(getResources().getColor(R.color.base_orange));
                lineTop01.setVisibility(View.GONE);
                lineTop02.setVisibility(View.VISIBLE);
                break;


            default:
                break;
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Recording the swiped position keeps later taps and redraws in agreement with the
            // pager.
            mCurrentItem = position;
            setTopState(mCurrentItem);

        }

    }

    class SwitchAdapter extends FragmentPagerAdapter {
        public SwitchAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps any position inside the two labels; for example, position 3 gives 3
            // % 2 = 1, the second label.
            return CONTENT[position % CONTENT.length];
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment f = null;
            switch (position) {
                case 0:
                    f = TopPicksFragment.newInstance();
                    break;

                case 1:
                    f = RankingListFragment.newInstance();
                    break;

                default:
                    break;
            }
            return f;
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the listener stops TipsOfNewMessage from calling DisplayTopButtonTips, and so
        // from touching tvActivityNum, once this fragment's views are gone.
        mtTipsOfNewMessage.setmWorldFragmentFollowNewButtonListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page tracking works in pairs: this start in onResume matches the onPageEnd in
        // onPause under the same class-name key.
        MobclickAgent.onPageStart(WorldFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(WorldFragment.class.getName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_top_navigation_01: {
                mCurrentItem = 0;
                // The pager moves first and the highlight follows; if the page changes,
                // onPageSelected fires as well and repeats the same state.
                pager.setCurrentItem(mCurrentItem);
                setTopState(mCurrentItem);
            }
            break;
            case R.id.tv_top_navigation_02: {
                mCurrentItem = 1;
                pager.setCurrentItem(mCurrentItem);
                setTopState(mCurrentItem);
            }
            break;
            case R.id.iv_search_mdd: {
                // Opens the search screen with the "search_mdd" tag, then logs the tap as an
                // analytics event.
                SearchBoxActivity.launch(mContext, "search_mdd");
                UmengEventUtils.clickSearchMDD(mContext);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void DisplayTopButtonTips(int actNum) {
        if (actNum > 0) {
            tvActivityNum.setVisibility(View.VISIBLE);
        } else {
            tvActivityNum.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Drops the shared instance so that the next getInstance builds a new fragment; if no instance
     * exists, this does nothing.
     */
    public static void destoryFragment() {
        if (mFragment != null) {
            mFragment = null;
        }
    }

}
