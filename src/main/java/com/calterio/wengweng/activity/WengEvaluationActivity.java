/*
 * Lets the user write a comment on a weng, either as a new comment or as a reply to another user's
 * comment. Which mode applies is chosen by the launch overload and carried in the intent. Mentions
 * are picked in AtFriendListActivity and come back through a local broadcast whose action is this
 * class's name. doAtFriend then writes them into the text and records their uids in ReplyWengAPI's
 * shared mention list. Sending passes the text to ReplyWengAPI, sets RESULT_OK and closes the
 * screen.
 */
package com.calterio.wengweng.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calterio.wengweng.R;
import com.calterio.wengweng.activity.publish.AtFriendListActivity;
import com.calterio.wengweng.api.ReplyWengAPI;
import com.calterio.wengweng.base.BaseActivity;
import com.calterio.wengweng.model.setting.SearchFriendListModel;
import com.calterio.wengweng.widget.messageInput.PublishInputLayout;
import com.calterio.wengweng.widget.messageInput.WengEditText;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class WengEvaluationActivity extends BaseActivity implements View.OnFocusChangeListener, View.OnClickListener, View.OnKeyListener {
	private ImageView ivLeftBack;
	private TextView tvCenterTitle, tvSend;
	private WengEditText etEvaluation;

	private static final String INTENT_PARAM_WENGID = "intent_param_wengid";
	private static final String INTENT_PARAM_UNAME = "intent_param_uname";
	private static final String INTENT_PARAM_TOUID = "intent_param_touid";
	private static final String INTENT_PARAM_MODE = "intent_param_mode";

	private static final int WENG_EVALUATION_ADD_COMMENT = 0;
	private static final int WENG_EVALUATION_REPLY_COMMENT = 1;
	/**
	 * Read from the intent in onCreate, so a screen restored from its intent keeps its mode.
	 * initView and onClick read it.
	 */
	private int replyCommentStatus = WENG_EVALUATION_ADD_COMMENT;

	private String mWengid;
	private String mUname = "";
	private String mToUid = "";
	private InputMethodManager mInput;
	private BroadcastReceiver mBroadcastReceiver;
	private PublishInputLayout mInputLayout;

	/**
	 * Opens add-comment mode; RESULT_FIRST_USER is used as the request code for the caller's
	 * onActivityResult.
	 */
	public static void launch(Activity context, String wengid) {
		Intent intent = new Intent(context, WengEvaluationActivity.class);
		intent.putExtra(INTENT_PARAM_MODE, WENG_EVALUATION_ADD_COMMENT);
		intent.putExtra(INTENT_PARAM_WENGID, wengid);
		context.startActivityForResult(intent, RESULT_FIRST_USER);
	}

	/**
	 * Opens reply mode; uname is used for the hint and the reply prefix, and touid is passed to
	 * ReplyWengAPI.
	 */
	public static void launch(Activity context, String wengid, String uname, String touid) {
		Intent intent = new Intent(context, WengEvaluationActivity.class);
		intent.putExtra(INTENT_PARAM_MODE, WENG_EVALUATION_REPLY_COMMENT);
		intent.putExtra(INTENT_PARAM_WENGID, wengid);
		intent.putExtra(INTENT_PARAM_UNAME, uname);
		intent.putExtra(INTENT_PARAM_TOUID, touid);
		context.startActivityForResult(intent, RESULT_FIRST_USER);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weng_evaluation);
		Intent i = getIntent();
		mWengid = i.getStringExtra(INTENT_PARAM_WENGID);
		// In add-comment mode the uname and touid extras are absent, so getStringExtra returns
		// null and replaces the empty-string defaults.
		mUname = i.getStringExtra(INTENT_PARAM_UNAME);
		mToUid = i.getStringExtra(INTENT_PARAM_TOUID);
		replyCommentStatus = i.getIntExtra(INTENT_PARAM_MODE, WENG_EVALUATION_ADD_COMMENT);
		// mentions picked for an earlier comment that was not sent are dropped
		ReplyWengAPI.getInstance().getmAt().clear();

		initView();
		registeAtFriendActivityData();
	}

	/**
	 * The receiver listens only on the action equal to this class name, which is the name passed
	 * to AtFriendListActivity.launch. It also ignores any intent whose fromActivity extra is not
	 * AtFriendListActivity. onDestroy unregisters it.
	 */
	private void registeAtFriendActivityData() {

		mBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String fromActivity = intent.getStringExtra("fromActivity");
				if (AtFriendListActivity.class.getName().equals(fromActivity)) {
					ArrayList<SearchFriendListModel.SearchFriendItem> friendList = intent.getExtras().getParcelableArrayList("modelItemList");
					doAtFriend(friendList);
				}
			}
		};

		LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, new IntentFilter(WengEvaluationActivity.class.getName()));

	}

	/**
	 * Hides two of the input layout's buttons. The title and hint depend on replyCommentStatus, so
	 * this must run after onCreate has read the mode.
	 */
	private void initView() {
		ivLeftBack = (ImageView) findViewById(R.id.topbar_leftbutton_image);
		ivLeftBack.setImageResource(R.drawable.btn_cancle_selector);
		ivLeftBack.setOnClickListener(this);

		tvCenterTitle = (TextView) findViewById(R.id.topbar_centertext);

		tvSend = (TextView) findViewById(R.id.topbar_rightbutton_text);
		tvSend.setText("发送");
		tvSend.setOnClickListener(this);

		etEvaluation = (WengEditText) findViewById(R.id.et_weng_evaluation);
		etEvaluation.setHintTextColor(getResources().getColor(R.color.gray_line));
		etEvaluation.setOnFocusChangeListener(this);
		etEvaluation.setOnKeyListener(this);

		mInputLayout = (PublishInputLayout) findViewById(R.id.evaluation_input_layout);
		mInputLayout.initView(etEvaluation, atFriendListener);
		mInputLayout.mHidekeyboard.setVisibility(View.GONE);
		mInputLayout.mSelectSharp.setVisibility(View.GONE);
		if (WENG_EVALUATION_REPLY_COMMENT == replyCommentStatus) {
			tvCenterTitle.setText("回复评论");
			etEvaluation.setHint("回复" + mUname);
		} else {
			tvCenterTitle.setText("添加评论");
			etEvaluation.setHint("给这条NB的嗡嗡评论下吧……");
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			mInputLayout.setVisibility(View.VISIBLE);
			mInputLayout.hideFace();
		} else {
			if (!mInputLayout.faceIsVisible()) {
				mInputLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_leftbutton_image:
			hideInput();
			finish();
			break;
		case R.id.topbar_rightbutton_text:
			String content = etEvaluation.getText().toString();
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(this, "亲，不能发送空消息哦！", Toast.LENGTH_SHORT).show();
				return;
			}
			// In reply mode the text gets a reply prefix: with uname "abc" and content "ok", the
			// request sends "回复abc:ok".
			if (WENG_EVALUATION_REPLY_COMMENT == replyCommentStatus) {
				content = "回复" + mUname + ":" + content;
			}
			ReplyWengAPI.getInstance().request(mWengid, content, mToUid);
			// The result is set before finish so the launching activity receives RESULT_OK.
			setResult(RESULT_OK);
			hideInput();
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Fetches the InputMethodManager on first use and reuses it after that.
	 */
	private void hideInput() {
		if (mInput == null)
			mInput = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (mInput != null)
			mInput.hideSoftInputFromWindow(etEvaluation.getWindowToken(), 0);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (v.equals(etEvaluation) && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			hideInput();
			finish();
		}
		// Returns false so the key event still goes on to normal handling after the screen is
		// closed.
		return false;
	}

	private PublishInputLayout.SelectAtFriendListener atFriendListener = new PublishInputLayout.SelectAtFriendListener() {

		@Override
		public void clickAt() {
			AtFriendListActivity.launch(WengEvaluationActivity.this, WengEvaluationActivity.class.getName());
		}
	};

	protected void doAtFriend(ArrayList<SearchFriendListModel.SearchFriendItem> friendList) {

		for (int i = 0; i < friendList.size(); i++) {
			SearchFriendListModel.SearchFriendItem item = friendList.get(i);
			if (item.getIsMark() == 1) {
				int index = etEvaluation.getSelectionStart();
				String text = "@" + item.uname + "(" + item.uid + ") ";

				Editable edit = etEvaluation.getEditableText();// 获取EditText的文字
				if (index < 0 || index >= edit.length()) {
					edit.append(text);
				} else {
					edit.insert(index, text);// 光标所在位置插入文字
				}
				ReplyWengAPI.getInstance().getmAt().add("" + item.uid);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(WengEvaluationActivity.class.getName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(WengEvaluationActivity.class.getName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ivLeftBack = null;
		if (mBroadcastReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
		}
	}
}
