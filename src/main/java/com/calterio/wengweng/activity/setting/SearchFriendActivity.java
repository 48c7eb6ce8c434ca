/*
 * Hosts a friend-list fragment built from the "position" and "nowuid" extras, beneath a search
 * field that is never typed into. When the field gains focus, the activity opens SearchBoxActivity
 * in friend mode, moves focus to another view and hides the keyboard. The fragment is added only
 * on first creation. After a state restore, the copy kept by the fragment manager is used rather
 * than stacking a second one.
 */
package com.calterio.wengweng.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.calterio.wengweng.R;
import com.calterio.wengweng.base.BaseFragmentActivity;
import com.calterio.wengweng.fragment.SearchFriendFragment;
import com.umeng.analytics.MobclickAgent;

public class SearchFriendActivity  extends BaseFragmentActivity implements View.OnClickListener {

	private ImageView ivLeftBack;
	private EditText etSearchFocus;
	
	private String mFriendSort;
	private String mNowuid;
	
	private InputMethodManager mInput;

	public static void launch(Context context,String position,String nowuid) {
		Intent intent = new Intent(context, SearchFriendActivity.class);
		intent.putExtra("position",position);
		intent.putExtra("nowuid", nowuid);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_friend);
		mFriendSort = getIntent().getStringExtra("position");
		mNowuid = getIntent().getStringExtra("nowuid");
		
		ivLeftBack = (ImageView) findViewById(R.id.iv_back_search_friend);
		ivLeftBack.setImageResource(R.drawable.btn_back_selector);
		ivLeftBack.setOnClickListener(this);
		
		etSearchFocus = (EditText) findViewById(R.id.et_focus_search_friend);
		etSearchFocus.setTextSize(15);
		// The focus listener, not a click listener, is what opens the search screen.
		etSearchFocus.setOnFocusChangeListener(onFoucus);
		etSearchFocus.setHint("查找嗡嗡感兴趣的蜂蜂");
		
		// A non-null bundle means the fragment manager has already restored the fragment.
		if(savedInstanceState == null){
			loadingDefaultFragment();
        }
	}
	
	private void loadingDefaultFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.content_search_friend, SearchFriendFragment.newInstance(mFriendSort, mNowuid));
        // Commits even if the state has already been saved, accepting that this add may be lost.
        ft.commitAllowingStateLoss();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_search_friend:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Moving focus off the field matters. onFocusChange acts only when focus is gained, so while
	 * the field kept focus a later tap would not reopen the search.
	 */
	protected void startSearch() {
		SearchBoxActivity.launch(this, SearchBoxActivity.SEARCH_FRIEND);
		findViewById(R.id.search_focus).setFocusable(true);
		findViewById(R.id.search_focus).requestFocus();
		// Looked up on the first call, then reused.
		if (mInput == null) {
			mInput = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		}
		if (mInput != null) {
			mInput.hideSoftInputFromWindow(etSearchFocus.getWindowToken(), 0);
		}
	}
	
	View.OnFocusChangeListener onFoucus = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				// 弹出搜索页
				startSearch();
			}

		}
	};
	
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

}
