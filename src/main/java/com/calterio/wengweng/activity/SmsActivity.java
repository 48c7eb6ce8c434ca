/*
 * Shows a one-to-one message conversation with the user whose id and name arrive as launch extras,
 * and lets the signed-in user send text or pictures and clear the history. The list is bound to an
 * SMSListModel through WWListViewProvider, which loads the first page on create and older pages on
 * pull-to-refresh, and onChangeData then marks which items show a time header. Sending appends a
 * local item in the start state to that same model list, keyed by a millisecond systemTime, before
 * its HTTP task runs. The request callbacks find the item by that key to mark it success or
 * failed. Pictures come back from the album screen as a local broadcast whose action is this class
 * name, registered in onCreate and unregistered in onDestroy.
 */
package com.calterio.wengweng.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fo.export.dataprovider.DataObserver;
import com.fo.export.dataprovider.DataTask;
import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calterio.wengweng.R;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.activity.photoalbum.LocalImageItem;
import com.calterio.wengweng.activity.photoalbum.PhotoAlbumListActivity;
import com.calterio.wengweng.base.BaseActivity;
import com.calterio.wengweng.base.RequestListener;
import com.calterio.wengweng.base.WWListViewProvider;
import com.calterio.wengweng.common.authorize.CommonAuth;
import com.calterio.wengweng.expression.TextSpannableHelper;
import com.calterio.wengweng.model.message.CleanSMSModel;
import com.calterio.wengweng.model.message.SMSListModel;
import com.calterio.wengweng.model.message.SMSListModel.SmsItem;
import com.calterio.wengweng.model.message.SendSMSModel;
import com.calterio.wengweng.ui.SmsListItemViewHolder;
import com.calterio.wengweng.widget.messageInput.MessageInputLayout;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for refresh, data provider, request and click callbacks, so results for the
 * list load and for each send or clear task all arrive in this one instance.
 */
public class SmsActivity extends BaseActivity 
							implements PullToRefreshBase.OnRefreshListener<ListView>,
							PullToRefreshBase.OnLastItemVisibleListener,
							RequestListener,
							View.OnClickListener,
							DataObserver.DataRequestObserver
{
	private ListView mListView;
	private MessageInputLayout mBottomView;
	private PullToRefreshListView mPullToRefreshListView;
	private WWListViewProvider mProvider;
	private TextView mTitle;
	private SMSListModel mSmsListModel;
	private SendSMSModel mSendSmsModel;
	private String mUid;
	private String mUname;
	private InputMethodManager mInput;
	private boolean mIsFrist;//首次进来
	private boolean mIsFriend;
	/**
	 * Holds the time of the last header while onChangeData walks the list; it is reset to empty at
	 * the start of each pass.
	 */
	String lastDisplayTime = "";
	private final String ACTION_NAME = "send_picture";
	/**
	 * Send-state codes stored on each SmsItem: start while its request is in flight, then success
	 * or fail once the task ends.
	 */
	private static int SENDSTART = 0;
	private static int SENDSUCCESS = 1;
	private static int SENDFAIL = -1;
	private int sendState;
	private ImageView ivLeftBack;
	private TextView tvRightClear;
	/**
	 * Does nothing when context is null; touid and touname are the extra keys onCreate reads back.
	 */
	public static void launch(Context context,String userId,String userName)
	{
		if (context != null)
		{
			Intent intent = new Intent(context, SmsActivity.class);
			intent.putExtra("touid", userId);
			intent.putExtra("touname", userName);
			context.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms);
		Intent intent = getIntent();
		mUid = intent.getStringExtra("touid");
		mUname = intent.getStringExtra("touname");
		mSmsListModel = new SMSListModel();
		// The first request carries only the peer uid; onRefresh later passes the model's
		// mRetMaxTime as the second value to page back.
		mSmsListModel.setRequestParams(mUid, null, null);
		initView();
		
		IntentFilter filter = new IntentFilter();
		// The action is this class's name, which is also the value given to
		// PhotoAlbumListActivity.launch and the one the receiver checks.
		filter.addAction(SmsActivity.class.getName());
		LocalBroadcastManager.getInstance(SmsActivity.this).registerReceiver(mBroadcastReceiver, filter);
	}
	
	private void initView()
	{
		ivLeftBack = (ImageView) findViewById(R.id.topbar_leftbutton_image);
		ivLeftBack.setImageResource(R.drawable.btn_back_selector);
		ivLeftBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.topbar_centertext);
		// When no name came with the launch this starts empty, and onGetSuccess fills it from the
		// loaded model's mUserName.
		mTitle.setText(new TextSpannableHelper(this, mUname, 0).getSpannable());
		tvRightClear = (TextView) findViewById(R.id.topbar_rightbutton_text);
		tvRightClear.setText("清除");
		tvRightClear.setOnClickListener(this);
		

		mBottomView = (MessageInputLayout) findViewById(R.id.bottom_layout);
		mBottomView.setSendClickListener(mSendClickListener);
		mBottomView.setSendPictureListener(mSendPictureListener);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.sms_detail_xListView);
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnLastItemVisibleListener(this);
		mListView = mPullToRefreshListView.getRefreshableView();

		mProvider = new WWListViewProvider(this, this);
		mProvider.setRequestListener(this);
		mProvider.bind(mListView, mSmsListModel, SmsListItemViewHolder.class.getName(), null, null);
		// Request type 0 is the first load, the only type after which onGetSuccess scrolls to the
		// bottom.
		mProvider.requestData(0);
	}

	// -------------------------data provider callback-------------------------//
	@Override
	public void onGetStarted(DataTask task)
	{
		showProgress();
	}

	@Override
	public void onGetFailed(DataTask task)
	{
	}

	@Override
	public void onGetSuccess(DataTask task)
	{
		if (TextUtils.isEmpty(mUname))
		{
			mUname = mSmsListModel.mUserName;
			mTitle.setText(new TextSpannableHelper(this, mUname, 0).getSpannable());
		}
		// Type 0 jumps to the last row, where the newest messages sit; type 1 only stops the
		// progress and refresh indicators and keeps the scroll position.
		if (task.requestType == 0)
		{
			mListView.setSelection(mListView.getCount());
			hideProgress();
			onLoadComplete();
		} else if (task.requestType == 1)
		{
			hideProgress();
			onLoadComplete();
		}
	}

	@Override
	public void onChangeData()
	{

		// Recomputes headers over the whole list on every change. For example, times A, A, B give
		// headers on the first and third items only.
		SMSListModel smodel = (SMSListModel) mProvider.getModel();
		lastDisplayTime = "";
		for (int i = 0; i < smodel.modelItemList.size(); i++)
		{

			SMSListModel.SmsItem item = (SmsItem) smodel.modelItemList.get(i);
			// Empty times never get a header and leave lastDisplayTime as it is, so locally sent
			// items (time "") don't split a group.
			if (!TextUtils.isEmpty(item.mDisplayCtime) && !item.mDisplayCtime.equals(lastDisplayTime))
			{
				item.isDisplayTime = true;
				lastDisplayTime = item.mDisplayCtime;
			} else
				item.isDisplayTime = false;

		}
	}

	/**
	 * Shared end of a load: hides the progress view and stops the pull-to-refresh spinner.
	 */
	private void onLoadComplete()
	{
		hideProgress();
		mPullToRefreshListView.onRefreshComplete();
	}	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.topbar_leftbutton_image:
			hideInput();
			finish();
			break;
		case R.id.topbar_rightbutton_text:
			// Asks for confirmation first; only the positive button runs the clear request.
			new AlertDialog.Builder(SmsActivity.this)
			.setTitle("提示")
			.setMessage("清除历史会话？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					doCleanSms();
					
				}
			})
			.setNegativeButton("取消", null).create().show();
			break;
		default:
			break;
		}
	}
	
	private void hideInput()
	{
		// The input method service is looked up once and cached. Hiding uses the input bar's
		// window token so the keyboard closes before the screen finishes.
		if (mInput == null)
		{
			mInput = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		if (mInput != null)
		{
			mInput.hideSoftInputFromWindow(mBottomView.getWindowToken(), 0);
		}
	}

	/**
	 * The list is cleared only later, when onRequestSuccess sees this task's category with a
	 * status other than -1.
	 */
	private void doCleanSms()
	{
		CleanSMSModel model = new CleanSMSModel();
		model.setRequestParams(mUid);
		HttpDataTask task = model.doMakeDeleteTask();
		CommonAuth.auth(task);
		// Registering this activity under the task index routes that task's results back to the
		// request callbacks below.
		DataObserver.getInstance().addRequestObserver(SmsActivity.this, task.index);
		WengApplication.getInstance().WengHttpProvider.request(task);
		
	}

	private MessageInputLayout.SendClickListener mSendClickListener = new MessageInputLayout.SendClickListener()
	{
		@Override
		public void onSend(String editText)
		{
			// Text goes out with no file, not as a picture, without push, and with service type 0.
			sendMessage(editText, false, null, false, 0);
		}
	};
//	将本地图片通过本地广播发送到该界面
	private MessageInputLayout.SendPictureListener mSendPictureListener = new MessageInputLayout.SendPictureListener()
	{
		@Override
		public void onSendPicture()
		{
			if (mIsFriend)
			{
				PhotoAlbumListActivity.launch(SmsActivity.this, SmsActivity.class.getName());
			} else
			{
				PhotoAlbumListActivity.launch(SmsActivity.this, SmsActivity.class.getName());
			}
		}
	};
	/**
	 * Each broadcast carries one LocalImageItem under the extra "image"; its path is sent as a
	 * picture with push on and service type 1.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (action.equals(SmsActivity.class.getName()))
			{
				LocalImageItem localImageItem = intent.getParcelableExtra("image");
				sendMessage("", true, localImageItem.mFilePath, true, 1);
			}
		}
	};
	/**
	 * Empty text with no file only shows a toast. Otherwise the message is added to the list in
	 * start state first and then sent: text through WengHttpProvider, anything with a file through
	 * WengHttpUploadProvider. The item's systemTime, taken from the new SendSMSModel, is the key
	 * the callbacks later match on.
	 */
	void sendMessage(String editText, boolean isPicture, String filePath, boolean isPush, int serviceType)
	{
		if (TextUtils.isEmpty(editText) && TextUtils.isEmpty(filePath))
		{
			Toast.makeText(getApplicationContext(), "内容不能为空", Toast.LENGTH_SHORT).show();
		} else
		{
			SmsItem item = new SmsItem();
			item.mIsOrg = isPicture;
			item.mContent = editText;
			item.mDisplayCtime = "";
			item.mFromUid = WengApplication.getInstance().LOGIN_USER_INFO.mUid;
			item.mId = "tosend" + System.currentTimeMillis();
			
			mSendSmsModel = new SendSMSModel();
			mSendSmsModel.setSystemTime();
			item.systemTime = mSendSmsModel.getSystemTime();
			
			// a compressed picture path holds "upload path|preview path"
			if (!isPicture && !TextUtils.isEmpty(filePath))
				mSendSmsModel.setRequestParams(mUid, editText, isPicture, filePath.split("\\|")[0], isPush, serviceType);
			else
				mSendSmsModel.setRequestParams(mUid, editText, isPicture, filePath, isPush, serviceType);

			mSendSmsModel.setSmsItem(item);
			// mFlag records the kind: 0 for text, 2 for a picture sent whole, and 1 for a
			// compressed picture whose preview is the part after the bar.
			if (TextUtils.isEmpty(filePath))
			{
				mSendSmsModel.getSmsItem().mFlag = 0;
				mSendSmsModel.getSmsItem().setSendState(SENDSTART);
				
				mSmsListModel.modelItemList.add(mSendSmsModel.getSmsItem());

				updateSmsList();

				HttpDataTask task = mSendSmsModel.doMakeRefreshTask();
				CommonAuth.auth(task);
				DataObserver.getInstance().addRequestObserver(SmsActivity.this, task.index);
				WengApplication.getInstance().WengHttpProvider.request(task);

			} else
			{
				if (isPicture)
				{
					mSendSmsModel.getSmsItem().mFlag = 2;
					mSendSmsModel.getSmsItem().mLocalImage = filePath;
				} else
				{
					mSendSmsModel.getSmsItem().mFlag = 1;
					mSendSmsModel.getSmsItem().mLocalImage = filePath.split("\\|")[1];
				}
				mSendSmsModel.getSmsItem().setSendState(SENDSTART);
				mSmsListModel.modelItemList.add(mSendSmsModel.getSmsItem());

				updateSmsList();

				HttpDataTask task = mSendSmsModel.doMakeRefreshTask();
				CommonAuth.auth(task);
				DataObserver.getInstance().addRequestObserver(SmsActivity.this, task.index);
				WengApplication.getInstance().WengHttpUploadProvider.request(task);
			}

		}

	}

	/**
	 * Refreshes the adapter, then scrolls to the last row so the newest message stays in view.
	 */
	private void updateSmsList()
	{
		mProvider.notifyDataSetChanged();
		mListView.setSelection(mListView.getCount());
	}

	// ----------RequestListener--------------//

	@Override
	public void onRequestAdded(DataTask task)
	{

	}

	@Override
	public void onRequestStart(DataTask task)
	{

	}

	@Override
	public void onRequestSuccess(DataTask task)
	{
		HttpDataTask httpDataTask = (HttpDataTask) task;
		// The status of this request's own answer is checked first: -1 shows its info and marks
		// the send failed.
		JSONObject answer;
		try {
			// A body that is not JSON falls back to an empty object. Its status then reads 0, so
			// the response is not treated as a failure.
			answer = new JSONObject(new String(httpDataTask.data));
		} catch (JSONException e) {
			answer = new JSONObject();
		}
		if (answer.optInt("status") == -1 )
		{
				Toast.makeText(this, answer.optString("info"), Toast.LENGTH_SHORT).show();
				setSysItemState(httpDataTask.params.get("systemTime"), "failed");
				updateSmsList();

		} else if (httpDataTask.identify.equals(CleanSMSModel.getRequestCategory()))
		{
			mSmsListModel.modelItemList.clear();
			updateSmsList();
		} else if(httpDataTask.identify.equals("send_sms")||
				httpDataTask.identify.equals("send_img"))
		{
			setSysItemState(httpDataTask.params.get("systemTime"),"success");
			updateSmsList();
		}
		

	}
	
	/**
	 * Scans from the top for the first item with the given systemTime, sets its state and puts it
	 * back at the same index. If no item matches, or the state string is neither value, nothing
	 * changes.
	 */
	private void setSysItemState(String systemTime,String state)
	{
		for (int index = 0; index < mSmsListModel.modelItemList.size(); index++)
		{
			SmsItem item = (SmsItem) mSmsListModel.modelItemList.get(index);
			if (item.systemTime.equals(systemTime))
			{
				if (state.equals("success"))
				{
					item.setSendState(SENDSUCCESS);
					mSmsListModel.modelItemList.remove(index);
					mSmsListModel.modelItemList.add(index, item);
				} else if (state.equals("failed"))
				{
					item.setSendState(SENDFAIL);
					mSmsListModel.modelItemList.remove(index);
					mSmsListModel.modelItemList.add(index, item);
				}
				break;
			}
		}
	}

	@Override
	public void onRequestFailed(DataTask task)
	{
		// Only send tasks are handled here; a failed clear or other request leaves the list as it
		// is and shows nothing.
		HttpDataTask httpDataTask = (HttpDataTask) task;
		if(httpDataTask.identify.equals("send_sms")||
				httpDataTask.identify.equals("send_img"))
		{
			setSysItemState(httpDataTask.params.get("systemTime"), "failed");
			updateSmsList();
		}

	}

	@Override
	public void onRequestCanceled(DataTask task)
	{
		// A canceled task of any kind ends the progress view and shows a toast.
		hideProgress();
		Toast.makeText(getApplicationContext(), "操作取消", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onLastItemVisible()
	{

	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView)
	{
		// Pages back only while the model reports more data, using mRetMaxTime as the next bound.
		// Otherwise the spinner is stopped through the handler, which posts the stop to the
		// message queue instead of running it inside this callback.
		if (mSmsListModel != null && mSmsListModel.isHaveMoreData())
		{
			mSmsListModel.setRequestParams(mUid, mSmsListModel.mRetMaxTime, null);
			mProvider.onClickPullUpView();
		} else
		{
			refreshHandle.sendEmptyMessage(1);
		}

	}

	/**
	 * Any message ends the refresh; the 1 sent by onRefresh is not checked.
	 */
	private Handler refreshHandle = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			onLoadComplete();
		}
	};

	@Override
	protected void onResume()
	{

		// Clears any progress view still showing before page timing starts.
		hideProgress();
		super.onResume();
		MobclickAgent.onPageStart(SmsActivity.class.getName()); // 手动统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd(SmsActivity.class.getName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Removes the receiver added in onCreate, so picture broadcasts stop reaching this
		// instance.
		LocalBroadcastManager.getInstance(SmsActivity.this).unregisterReceiver(mBroadcastReceiver);
	}
}
