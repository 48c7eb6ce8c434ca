/*
 * Shows a pull-to-refresh list of message items whose kind, likes or collections, comes from the
 * launching intent. initView sets the title, creates a MessageListModel for that type and binds it
 * to the list through WWListViewProvider. It then requests the first load at once. Pull-down
 * refresh and reaching the last row both go back through the provider, and the model's mStart and
 * total decide whether more can be loaded. Each successful load copies the model's unread counts
 * into the TipsOfNewMessage singleton, and tapping a row opens that item's detail screen.
 */
package com.calterio.wengweng.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fo.export.dataprovider.DataTask;
import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calterio.wengweng.R;
import com.calterio.wengweng.base.BaseActivity;
import com.calterio.wengweng.base.RequestListener;
import com.calterio.wengweng.base.WWListViewProvider;
import com.calterio.wengweng.model.message.MessageListModel;
import com.calterio.wengweng.model.tips.TipsOfNewMessage;
import com.calterio.wengweng.ui.MessageListItemViewHolder;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息-》喜欢和收藏
 * 根据类型 "like_list_model" 或 "collection_list_model" 来显示相应界面
 */

public class MessageDetailListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener ,RequestListener ,View.OnClickListener,AdapterView.OnItemClickListener{
	private TextView tvCenterTitle;
	private ImageView ivLeftBack;
	private TipsOfNewMessage mTipsOfNewMessage;
	/**
	 * Type string from the intent; it chooses the title and is passed to MessageListModel.
	 */
	private String mType;
	private View mFooterView;// footer view
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private MessageListModel mListModel;
	private WWListViewProvider mProvider;

	/**
	 * The extra key "messageDetailType" must match the key onCreate reads.
	 */
	public static void launch(Context context, String type) {
		Intent intent = new Intent(context, MessageDetailListActivity.class);
		intent.putExtra("messageDetailType", type);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail_list);
		mType = getIntent().getStringExtra("messageDetailType");
		initView();
	}

	/**
	 * initView
	 */
	private void initView() {
		mTipsOfNewMessage = TipsOfNewMessage.getInstance();
		ivLeftBack = (ImageView) findViewById(R.id.topbar_leftbutton_image);
		ivLeftBack.setImageResource(R.drawable.btn_back_selector);
		ivLeftBack.setOnClickListener(this);
		
		tvCenterTitle = (TextView) findViewById(R.id.topbar_centertext);
		// A type other than the two known ones leaves the title text untouched.
		if ("like_list_model".equals(mType)) {
			tvCenterTitle.setText("喜欢");
		} else if ("collection_list_model".equals(mType)) {
			tvCenterTitle.setText("收藏");
		}
		
		mListModel = new MessageListModel(mType);
		
		initFooterView();
		mPullToRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.message_detail_xListView);
		// 设置监听
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnLastItemVisibleListener(this);
		// 业务代码
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(this);
		// The loading footer sits below the last row, so it becomes a row of its own at the end of
		// the list.
		mListView.addFooterView(mFooterView);
		mProvider = new WWListViewProvider(this,this);
		mProvider.setRequestListener(this);
		mProvider.bind(mListView, mListModel, MessageListItemViewHolder.class.getName(), null, null);
		// Starts the first load as soon as the views are wired; its outcome returns through
		// onGetSuccess or onGetFailed.
		mProvider.requestData(0);
	}

	/**
	 * initFooterView
	 */
	private void initFooterView() {
		mFooterView = LayoutInflater.from(this).inflate(R.layout.view_footer_loading, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_leftbutton_image:
			finish();
			break;
		default:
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
		// Runs before the response is checked, so the tips are updated even when the status is
		// "-1" or the JSON fails to parse.
		setNewsPrompted();
		HttpDataTask task = ((HttpDataTask) dataTask);
		String res = new String(task.data);
		JSONObject json;
		try {
			json = new JSONObject(res);
			// Status "-1" shows the server's info text, ends the load and returns.
			if(json.optString("status").equals("-1")){
                Toast.makeText(this, json.optString("info"), Toast.LENGTH_SHORT).show();
                onLoadComplete();
                return;
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		hideProgress();
		onLoadComplete();
	}
	
	/**
	 * onLoadComplete
	 */
	private void onLoadComplete() {
		hideProgress();
		mPullToRefreshListView.onRefreshComplete();
	}

	@Override
	public void onChangeData() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(MessageDetailListActivity.class.getName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(MessageDetailListActivity.class.getName());
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		ivLeftBack = null;
	}
	
	@Override
	public void onLastItemVisible() {
		// 1 means more items remain and asks the provider for the next page; 0 only shows a "no
		// more data" toast.
		long result = footViewCtrl();
		if (-1L == result) {
			Toast.makeText(this, "请先下拉刷新数据咯!", Toast.LENGTH_SHORT).show();
		} else if (0L == result) {
			Toast.makeText(this, "亲，已经没有数据咯!", Toast.LENGTH_SHORT).show();
		} else if (1L == result) {
			mProvider.onClickPullUpView();
		}
	}
	
	private long footViewCtrl() {
		// For example, mStart 20 and total 35 give 1 and load more, while mStart 40 and total 35
		// give 0.
		if (mListModel.mStart < mListModel.total) {
			return 1L;
		} else {
			return 0L;
		}

	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The provider does the reload; onGetSuccess or onGetFailed later ends the refresh
		// animation through onLoadComplete.
		mProvider.onClickPullDownView();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object object = parent.getItemAtPosition(position);
		// Rows that are not message items, such as the footer, are ignored.
		if(object instanceof MessageListModel.MessageListModelItem){
			MessageListModel.MessageListModelItem item = (MessageListModel.MessageListModelItem) object;
			WengDetailActivity.launch(this, item.wengid);
		}
	}
	
	/**
	 * 设置消息提示状态
	 * */
	private void setNewsPrompted(){
		mTipsOfNewMessage.setFanscount(mListModel.fanscount);
		mTipsOfNewMessage.setMsgcount(mListModel.msgcount);
		mTipsOfNewMessage.setNoticecount(mListModel.noticecount);
		mTipsOfNewMessage.setSmscount(mListModel.smscount);
		mTipsOfNewMessage.setNewweng(mListModel.newweng);
		mTipsOfNewMessage.setNewselection(mListModel.newselection);
		mTipsOfNewMessage.setNewact(mListModel.newact);
		mTipsOfNewMessage.setNewsub(mListModel.newsub);
		// Called after all eight counts are set, so it works from a complete set of counts.
		mTipsOfNewMessage.setTips();
		
	}
}
