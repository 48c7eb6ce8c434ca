/*
 * Shows one destination with a top bar and a two-page pager of newest and chosen fragments, and
 * lets a logged-in user subscribe to or unsubscribe from it. launch passes the name and id as
 * intent extras, and onCreate reads them before initView because the title and both fragments use
 * them. The subscribe text gets no click listener until NewestFragment reports the current state
 * through isSubscribe. That callback can also replace mMddid. A tap builds an authorized request,
 * registers this activity as observer for the task index and sends it through the app's HTTP
 * provider. The DataRequestObserver callbacks then update the subscribed flag and label and show a
 * toast.
 */
package com.calterio.wengweng.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fo.export.dataprovider.DataObserver;
import com.fo.export.dataprovider.DataTask;
import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.calterio.wengweng.R;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.base.BaseFragment;
import com.calterio.wengweng.base.BaseFragmentActivity;
import com.calterio.wengweng.common.authorize.CommonAuth;
import com.calterio.wengweng.fragment.ChosenFragment;
import com.calterio.wengweng.fragment.NewestFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 目的地界面
 */
public class MddActivity extends BaseFragmentActivity implements View.OnClickListener,NewestFragment.SubscribeListener,DataObserver.DataRequestObserver {
	/* 目的地名字 */
	public static final String INTENT_PARAM_MDDNAME = "intent_param_mddname";
	public static final String INTENT_PARAM_MDDID = "intent_param_mddid";
	private String mMddName = null;
	/**
	 * Tab labels indexed by STATUS_NEWEST and STATUS_CHOSEN; its length also sets the pager's page
	 * count and how many fragment tags destoryChildFragment looks up.
	 */
	private static final String[] CONTENT = new String[] { "最新", "精选" };
	private static final int STATUS_NEWEST = 0;
	private static final int STATUS_CHOSEN = 1;
	private ViewPager mPager;
	private ImageView mTopBackImage;
	private TextView mNewestTextView;
	private TextView mChosenTextView;
	private TextView mTopCenterText;
	private TextView mTopRightText;
	/**
	 * Subscription flag; 1 means subscribed and any other value is treated as not subscribed,
	 * starting at 0 until isSubscribe or a request callback sets it.
	 */
	private int subscribed;
	/* FragmentManager */
	private FragmentManager mFragmentManager;
	
	/**
	 * Destination id sent as the mddids parameter; it is -1 when the intent has no id and can be
	 * overwritten by isSubscribe.
	 */
	private long mMddid;

	/**
	 * A null context makes this a no-op instead of throwing.
	 */
	public static void launch(Context context, String mddname,long mddid) {
		if (context != null) {
			Intent intent = new Intent(context, MddActivity.class);
			intent.putExtra(INTENT_PARAM_MDDNAME, mddname);
			intent.putExtra(INTENT_PARAM_MDDID, mddid);
			context.startActivity(intent);

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mdd);
		mFragmentManager = getSupportFragmentManager();
		Intent intent = getIntent();
		mMddName = intent.getStringExtra(INTENT_PARAM_MDDNAME);
		mMddid = intent.getLongExtra(INTENT_PARAM_MDDID, -1L);
		initView();
	}


	private void initView() {
		mTopBackImage = (ImageView) findViewById(R.id.topbar_leftbutton_image);
		mTopBackImage.setImageResource(R.drawable.btn_back_selector);
		mTopBackImage.setOnClickListener(this);

		mTopCenterText = (TextView) findViewById(R.id.topbar_centertext);
		mTopCenterText.setText((mMddName == null ? "" : mMddName));
		
		mTopRightText = (TextView) findViewById(R.id.topbar_rightbutton_text);
		// Placeholder label shown before the subscription state is known; it has no listener yet,
		// so taps do nothing until isSubscribe runs.
		mTopRightText.setText("关注");
		mTopRightText.setTextColor(getResources().getColor(R.color.base_orange_translucent));

		mNewestTextView = (TextView) this.findViewById(R.id.mdd_newest_textview);
		mChosenTextView = (TextView) this.findViewById(R.id.mdd_chosen_textview);

		mNewestTextView.setText(CONTENT[0]);
		mChosenTextView.setText(CONTENT[1]);

		mNewestTextView.setOnClickListener(new TextViewListener(STATUS_NEWEST));
		mChosenTextView.setOnClickListener(new TextViewListener(STATUS_CHOSEN));

		mPager = (ViewPager) findViewById(R.id.mdd_content_viewpager);
		mPager.setAdapter(new MyFragmentPagerAdapter(mFragmentManager));
		mPager.setCurrentItem(STATUS_NEWEST);
		// Called directly because the page-change listener is attached on the next line, so the
		// initial setCurrentItem never reaches onPageSelected.
		setButtonState(STATUS_NEWEST);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * Gives the selected tab the selected background and white text and the other tab the plain
	 * style; any index other than 0 or 1 leaves both unchanged.
	 */
	private void setButtonState(int index) {
		switch (index) {
		case STATUS_NEWEST:
			mNewestTextView.setBackgroundResource(R.drawable.corners_left_bg_selected);
			mChosenTextView.setBackgroundResource(R.drawable.corners_right_bg);
			
			mNewestTextView.setTextColor(getResources().getColor(R.color.white));
			mChosenTextView.setTextColor(getResources().getColor(R.color.message_title));
			break;
		case STATUS_CHOSEN:
			mNewestTextView.setBackgroundResource(R.drawable.corners_left_bg);
			mChosenTextView.setBackgroundResource(R.drawable.corners_right_bg_selected);
			
			mNewestTextView.setTextColor(getResources().getColor(R.color.message_title));
			mChosenTextView.setTextColor(getResources().getColor(R.color.white));
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		mTopBackImage = null;

	}

	private void destoryChildFragment(int viewId) {
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		for (int i = 0; i < CONTENT.length; i++) {
			// FragmentPagerAdapter tags its fragments as "android:switcher:<viewId>:<position>",
			// so this finds the pager's fragment for each position.
			Fragment f = mFragmentManager.findFragmentByTag("android:switcher:" + viewId + ":" + i);
			if (f != null)
				ft.remove(f);
		}
		// Allowing state loss lets the removal commit even after the activity state has been
		// saved.
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_leftbutton_image:
			finish();
			break;
		case R.id.topbar_rightbutton_text:
			// Logged-out users are sent to the login screen instead of sending any request.
			if (WengApplication.getInstance().LOGIN_USER_INFO.isLogin()) {
				if(subscribed == 1){
					cancleSubscribe();
				} else {
					doSubscribe();
				}
			} else {
				LoginActivity.launch(MddActivity.this);
			}
			
			break;
		default:
			break;
		}

	}
	
	private void doSubscribe() {
		HttpDataTask dataTask = new HttpDataTask();
		dataTask.httpMethod = 1;
		dataTask.params = new HashMap<String, String>();
		dataTask.requestUrl = "https://m.travel-site.example/ww5/post.php";
		dataTask.params.put("t", "sub_mdd");
		dataTask.params.put("mddids", ""+mMddid);
		// onRequestSuccess and onRequestFailed compare identify with "sub_mdd"; anything else is
		// treated as an unsubscribe.
		dataTask.identify = "sub_mdd";
		// The task is authorized and the observer is registered under its index before the request
		// is sent, so the callbacks for that task reach this activity.
		CommonAuth.auth(dataTask);
        DataObserver.getInstance().addRequestObserver(this, dataTask.index);
		WengApplication.getInstance().WengHttpProvider.request(dataTask);
	}
	
	/**
	 * Same request as doSubscribe except for the t parameter and identify, which select the
	 * unsubscribe path.
	 */
	private void cancleSubscribe() {
		HttpDataTask dataTask = new HttpDataTask();
		dataTask.httpMethod = 1;
		dataTask.params = new HashMap<String, String>();
		dataTask.requestUrl = "https://m.travel-site.example/ww5/post.php";
		dataTask.params.put("t", "unsub_mdd");
		dataTask.params.put("mddids", ""+mMddid);
		dataTask.identify = "unsub_mdd";
		CommonAuth.auth(dataTask);
        DataObserver.getInstance().addRequestObserver(this, dataTask.index);
		WengApplication.getInstance().WengHttpProvider.request(dataTask);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);	
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);	
	}

	private class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// getCount returns CONTENT.length (2), so only positions 0 and 1 are asked for and the
			// null default is not reached.
			BaseFragment mFragment = null;
			switch (position) {
			case STATUS_NEWEST:
				mFragment = NewestFragment.newInstance(mMddName,mMddid);
				break;
			case STATUS_CHOSEN:
				mFragment = ChosenFragment.newInstance(mMddName,mMddid);
				break;
			default:
				break;
			}

			return mFragment;
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}

	private class TextViewListener implements View.OnClickListener {
		private int index = 0;

		public TextViewListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
			// Restyled here as well because tapping the tab that is already shown causes no page
			// change, so onPageSelected would not fire.
			setButtonState(index);
		}
	}

	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the tab styling in step with swipes.
			setButtonState(position);
		}
	}

	@Override
	public void isSubscribe(int isSubscribe,long mddid) {
		this.subscribed = isSubscribe;
		this.mMddid = mddid;
		setRightText(subscribed);
		mTopRightText.setOnClickListener(MddActivity.this);
	}
	
	/**
	 * 根据状态设置文字
	 * */
	public void setRightText(int isSubscribe){
		// Subscribed shows gray "已关注", while any other value shows "关注" in full orange, not the
		// translucent orange used before the state is known.
		if (isSubscribe == 1) {
			mTopRightText.setText("已关注");
			mTopRightText.setTextColor(getResources().getColor(R.color.gray_text));
		} else {
			mTopRightText.setText("关注");
			mTopRightText.setTextColor(getResources().getColor(R.color.base_orange));
		}
	}

	@Override
	public void onRequestAdded(DataTask dataTask) {

	}

	@Override
	public void onRequestStart(DataTask dataTask) {
		showProgress();
	}

	@Override
	public void onRequestCanceled(DataTask dataTask) {

	}

	@Override
	public void onRequestSuccess(DataTask dataTask) {
		hideProgress();
		// The flag is set from the finished task's identify, not toggled, so a repeated success
		// leaves it consistent.
		if ("sub_mdd".equals(dataTask.identify)){
			subscribed = 1;
			setRightText(subscribed);
			Toast.makeText(this, "关注成功", Toast.LENGTH_SHORT).show();
		} else {
			subscribed = 0;
			setRightText(subscribed);
			Toast.makeText(this, "取消成功", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onRequestFailed(DataTask dataTask) {
		// On failure, subscribed and the label stay as they were; only the progress is hidden and
		// a toast is shown.
		hideProgress();
		if ("sub_mdd".equals(dataTask.identify)){
			Toast.makeText(this, "关注失败", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "取消失败", Toast.LENGTH_SHORT).show();
		}
	}
}
