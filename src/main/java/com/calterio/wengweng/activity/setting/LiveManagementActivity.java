/*
 * Shows a list of live entries in a pull-to-refresh list backed by LiveListModel and a
 * WWListViewProvider. onCreate shows any disk-cached list first, then asks the provider for data
 * from offset 0. Pulling down refreshes through the provider, and reaching the last row loads the
 * next page while mStart is below total. A request's success and its failure both end the refresh
 * state. A local DELETE_SUBMDD broadcast removes the matching item from the model and redraws the
 * list; the receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.calterio.wengweng.activity.setting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fo.export.dataprovider.DataTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calterio.wengweng.R;
import com.calterio.wengweng.base.BaseActivity;
import com.calterio.wengweng.base.RequestListener;
import com.calterio.wengweng.base.WWListViewProvider;
import com.calterio.wengweng.common.DiskCacheManager;
import com.calterio.wengweng.model.setting.LiveListModel;
import com.calterio.wengweng.ui.setting.LiveListItemViewHolder;
import com.umeng.analytics.MobclickAgent;

/**
 * 直播管理界面
 * 
 */
public class LiveManagementActivity extends BaseActivity implements
		View.OnClickListener,PullToRefreshBase.OnRefreshListener<ListView> ,PullToRefreshBase.OnLastItemVisibleListener,RequestListener {
	private TextView tvCenterTitle;
	private ImageView ivLeftBack;
	private  LiveListModel mLiveListModel;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private View mFooterView ;
	private WWListViewProvider mProvider;

	public static void launch(Activity activity) {
		Intent intent = new Intent(activity, LiveManagementActivity.class);
		activity.startActivity(intent);
	}
	/**
	 * Removes only the first item whose mddid matches the broadcast. A missing or -1 mddid is
	 * ignored, and nothing is removed when no item matches.
	 */
	private BroadcastReceiver mBroadcastReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if(action.equals(LiveListItemViewHolder.DELETE_SUBMDD)){
				int mddid=intent.getIntExtra("mddid",-1);
				if(mddid!=-1){
					for(int i=0;i<mLiveListModel.modelItemList.size();i++){
						LiveListModel.LiveListModelItem item=(LiveListModel.LiveListModelItem) mLiveListModel.modelItemList.get(i);
						if(mddid==item.mddid){
							// Breaking right after the removal matters: continuing the loop would
							// skip the element that shifted into index i.
							mLiveListModel.modelItemList.remove(i);
							mProvider.notifyDataSetChanged();
							break;
						}
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_management);
		// The model must exist before the receiver is registered and before the provider binds to
		// it, since both use it.
		mLiveListModel=new LiveListModel();
		LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver,new IntentFilter(LiveListItemViewHolder.DELETE_SUBMDD));
		ivLeftBack = (ImageView) findViewById(R.id.topbar_leftbutton_image);
		ivLeftBack.setImageResource(R.drawable.btn_back_selector);
		ivLeftBack.setOnClickListener(this);

		//  title
		tvCenterTitle = (TextView) findViewById(R.id.topbar_centertext);
		tvCenterTitle.setText("直播管理");
		initFooterView();
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.live_management_xListView);
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnLastItemVisibleListener(this);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.addFooterView(mFooterView);
		mProvider =new WWListViewProvider(this,this);
		mProvider.setRequestListener(this);
		mProvider.bind(mListView,mLiveListModel, LiveListItemViewHolder.class.getName(),null,null);
		// The cache is read under the model's own cache key. A non-empty cached string is loaded
		// into the model at offset 0 and shown before the request below runs.
		String liveListCache= DiskCacheManager.getInstance().getValueByKey(mLiveListModel.getCacheKey());
		if(!TextUtils.isEmpty(liveListCache)){
			mLiveListModel.setLiveListView(0, liveListCache);
			mProvider.notifyDataSetChanged();
			// 读取缓存数据
		}
		// Requests data from offset 0; the provider reports back through the RequestListener
		// methods, where success and failure both end the refresh state.
		mProvider.requestData(0);

	}
	private void initFooterView(){
		mFooterView = LayoutInflater.from(this).inflate(R.layout.view_footer_loading, null);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.topbar_leftbutton_image:
				finish();
				break;

		}
	}

	@Override
	public void onGetStarted(DataTask dataTask) {

	}

	@Override
	public void onGetFailed(DataTask dataTask) {
		onLoadComplete();
	}

	@Override
	public void onGetSuccess(DataTask dataTask) {
		// Success, like failure, hides the progress and ends the pull-to-refresh state.
		onLoadComplete();
	}

	@Override
	public void onChangeData() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(LiveManagementActivity.class.getName());
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(LiveManagementActivity.class.getName());
		MobclickAgent.onPause(this);
	}

	@Override
	public void onLastItemVisible() {
		// A status of 1 loads the next page, 0 tells the user there is no more data, and -1 asks
		// for a pull-down refresh first.
		int status = (int) footViewCtrl();
		if (-1 == status) {
			Toast.makeText(this,"请先下拉刷新数据咯!",Toast.LENGTH_SHORT).show();
		} else if (0 == status) {
			Toast.makeText(this,"亲，已经没有数据咯!",Toast.LENGTH_SHORT).show();
		} else if (1 == status) {
			mProvider.onClickPullUpView();
		}
	}
	private long footViewCtrl(){
		// For example, mStart 20 and total 35 gives 1 and loads more; mStart 40 and total 35 gives
		// 0.
		if(mLiveListModel.mStart < mLiveListModel.total) {
			// 显示加载中，并加载下一页
			return 1;
		} else {
			return 0;
		}
	}
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull-down goes to the provider, which reloads; onLoadComplete closes the refresh
		// header once the request reports back.
		mProvider.onClickPullDownView();
	}
	private void onLoadComplete() {
		// Called from both onGetSuccess and onGetFailed, so neither outcome leaves the progress or
		// the refresh header showing.
		hideProgress();
		mPullToRefreshListView.onRefreshComplete();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with the registration in onCreate, so the receiver stops changing the model
		// once the screen is destroyed.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
	}
}
