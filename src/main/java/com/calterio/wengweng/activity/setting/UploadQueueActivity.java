/*
 * Shows the contents of the UploadQueue singleton as a pull-to-refresh list and lets the user
 * retry, cancel or delete entries. The activity registers itself as a queue observer in initView
 * and unregisters in onDestroy. In between, each queue callback that carries a change asks the
 * queue to fill mUploadQueueItems and then tells the adapter to redraw. Because the adapter holds
 * that same list object, refilling it is what updates the rows. Row buttons reach the queue
 * through mUploadQueueItemViewListener, while a long press goes through a confirmation dialog
 * before deleting.
 */
package com.calterio.wengweng.activity.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fo.export.model.ModelItem;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calterio.wengweng.R;
import com.calterio.wengweng.adapter.UploadQueueAdapter;
import com.calterio.wengweng.base.BaseActivity;
import com.calterio.wengweng.common.upload.UploadQueue;
import com.calterio.wengweng.common.upload.UploadQueueItem;
import com.calterio.wengweng.common.upload.UploadQueueListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 发送队列列表
 */
public class UploadQueueActivity extends BaseActivity implements View.OnClickListener,UploadQueueListener,AdapterView.OnItemLongClickListener{

	private ImageView leftBack;
	private TextView centerTitle;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private UploadQueueAdapter mListViewAdapter;
	/** 上传任务数据 */
	private ArrayList<ModelItem> mUploadQueueItems = new ArrayList<ModelItem>();
	/**
	 * 启动本类的静态方法
	 * @param context
	 */
	public static void launch(Context context){
		Intent intent = new Intent(context, UploadQueueActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collection);
		initView();
	}

	private void initView() {
		leftBack = (ImageView) findViewById(R.id.topbar_leftbutton_image);
		leftBack.setImageResource(R.drawable.btn_back_selector);
		leftBack.setOnClickListener(this);
		
		centerTitle = (TextView) findViewById(R.id.topbar_centertext);
		centerTitle.setText("发布队列");
		
		mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.setting_collection_xListView);
		// The long-click listener and adapter go on the inner ListView that PullToRefreshListView
		// wraps, not on the wrapper itself.
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setOnItemLongClickListener(this);
		mListViewAdapter = new UploadQueueAdapter(this,mUploadQueueItems,mUploadQueueItemViewListener);
		mListView.setAdapter(mListViewAdapter);
		
		// Registering before the first fetch means a queue change made right after that fetch
		// still reaches this screen.
		UploadQueue.getInstance().addUploadQueueObserver(this);
		UploadQueue.getInstance().getAllItems(mUploadQueueItems);
		mListViewAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this the singleton would keep calling into, and holding, an activity that has
		// finished.
		UploadQueue.getInstance().removeUploadQueueObserver(this);
		mListView = null;
		mListViewAdapter = null;
		if(mUploadQueueItems != null){
			mUploadQueueItems.clear();
			mUploadQueueItems = null;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(UploadQueueActivity.class.getName());
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UploadQueueActivity.class.getName());
		MobclickAgent.onPause(this);
	}

	/** UploadQueueItem View监听器 */
	UploadQueueItemViewListener mUploadQueueItemViewListener = new UploadQueueItemViewListener() {

		/** ListView 点击事件 */
		@Override
		public void onClickListItem(ModelItem modelItem) {

		}

		/** 继续上传 */
		@Override
		public void onClickRetryButton(ModelItem modelItem) {
			// The cast assumes every row the adapter hands back is an UploadQueueItem; the queue
			// addresses items by their own index, not by list position.
			UploadQueueItem item = (UploadQueueItem) modelItem;
			UploadQueue.getInstance().retryItem(item.getIndex());
		}

		/** 删除任务 */
		@Override
		public void onClickDeleteButton(ModelItem modelItem) {
			UploadQueueItem item = (UploadQueueItem) modelItem;
			UploadQueue.getInstance().cancelItem(item.getIndex());
		}
	};

	/** ListView 元素监听器，包括ListItem/重试按钮/删除按钮 */
	public interface UploadQueueItemViewListener {

		/** 点击监听 */
		public void onClickListItem(ModelItem modelItem);

		/** 重试 */
		public void onClickRetryButton(ModelItem modelItem);

		/** 删除 */
		public void onClickDeleteButton(ModelItem modelItem);
	}

	@Override
	public void onQueueDestroy() {
		// This callback and the ones below it do a full refetch and redraw rather than updating
		// only the item passed in.
		UploadQueue.getInstance().getAllItems(mUploadQueueItems);
		mListViewAdapter.notifyDataSetChanged();
	}

	@Override
	public void onQueueAddItem(UploadQueueItem item) {
		UploadQueue.getInstance().getAllItems(mUploadQueueItems);
		mListViewAdapter.notifyDataSetChanged();
	}

	@Override
	public void onQueueStart(UploadQueueItem item) {
		UploadQueue.getInstance().getAllItems(mUploadQueueItems);
		mListViewAdapter.notifyDataSetChanged();		
	}

	@Override
	public void onQueueSuccess(UploadQueueItem item) {
		UploadQueue.getInstance().getAllItems(mUploadQueueItems);
		mListViewAdapter.notifyDataSetChanged();		
	}

	@Override
	public void onQueueFailed(UploadQueueItem item) {
		UploadQueue.getInstance().getAllItems(mUploadQueueItems);
		mListViewAdapter.notifyDataSetChanged();
	}

	@Override
	public void onQueueRetry(UploadQueueItem item) {
		UploadQueue.getInstance().getAllItems(mUploadQueueItems);
		mListViewAdapter.notifyDataSetChanged();		
	}

	@Override
	public void onQueueCancel(UploadQueueItem item) {
		UploadQueue.getInstance().getAllItems(mUploadQueueItems);
		mListViewAdapter.notifyDataSetChanged();		
	}

	@Override
	public void onQueueRequestProgress(UploadQueueItem item, long uploaded,
			long length) {
		// Runs on every progress report, so each chunk sent refetches the whole queue and rebinds
		// the list.
		UploadQueue.getInstance().getAllItems(mUploadQueueItems);
		mListViewAdapter.notifyDataSetChanged();
	}

	@Override
	public void onQueueResponseProgress(UploadQueueItem item, int bytesRead,
			int contentLength) {
		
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
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int deletePosition, long id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("删除提示").setMessage("确定删除嗡嗡?")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The list position is shifted down by one before indexing, so a long press at
				// position 1 deletes mUploadQueueItems[0]; the lookup runs when the button is
				// pressed, against whatever the list holds by then.
				UploadQueueItem item = (UploadQueueItem) mUploadQueueItems.get(deletePosition - 1);
				UploadQueue.getInstance().deleteItem(item.getIndex());
			}
		}).setNegativeButton("取消",null);
		
		AlertDialog deleteDialog = builder.create();
		deleteDialog.show();
		return false;
	}
}
