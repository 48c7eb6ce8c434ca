/*
 * Shows a friend list for choosing whom to mention, fetched over HTTP through the shared data
 * provider, then tagged with index letters and sorted before the adapter refreshes. The adapter is
 * built over mListModel.modelItemList, so the request callback, SortList and item taps all change
 * that one list in place. Typing in the search box runs filterData, which gives the adapter a new
 * filtered list and leaves the model list alone. The confirm text gathers every item whose mark is
 * 1, sends them in a local broadcast whose action is the tag given to launch, and closes the
 * screen.
 */
package com.calterio.wengweng.activity.publish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fo.export.dataprovider.DataObserver;
import com.fo.export.dataprovider.DataTask;
import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.fo.export.model.ModelItem;
import com.calterio.wengweng.R;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.adapter.AtFriendAdapter;
import com.calterio.wengweng.base.BaseActivity;
import com.calterio.wengweng.model.setting.SearchFriendListModel;
import com.calterio.wengweng.model.setting.SearchFriendListModel.SearchFriendItem;
import com.calterio.wengweng.widget.sortListView.CharacterParser;
import com.calterio.wengweng.widget.sortListView.ClearEditText;
import com.calterio.wengweng.widget.sortListView.PinyinComparator;
import com.calterio.wengweng.widget.sortListView.SideBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;

public class AtFriendListActivity extends BaseActivity implements View.OnClickListener, DataObserver.DataRequestObserver,
		AdapterView.OnItemClickListener {

	private ListView mListView;
	private AtFriendAdapter mAdapter;
	private SearchFriendListModel mListModel;

	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	private SideBar sideBar;
	private TextView dialog;
	private ClearEditText mClearEditText;

	private TextView tvRightConfirm;
	private TextView tvCentertitle;
	private ImageView ivLeftBack;

	private String mTag;

	/**
	 * The tag becomes the broadcast action in choseAtPerson, so the caller must register a
	 * LocalBroadcastManager receiver for that same action to get the chosen friends.
	 */
	public static void launch(Activity activity, String tag) {
		Intent i = new Intent(activity, AtFriendListActivity.class);
		i.putExtra("activity_tag", tag);
		activity.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_at_friend);
		mTag = getIntent().getStringExtra("activity_tag");
		initView();
		requestData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(AtFriendListActivity.class.getName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(AtFriendListActivity.class.getName());
		MobclickAgent.onPause(this);
	}

	private void initView() {
		ivLeftBack = (ImageView) findViewById(R.id.topbar_leftbutton_image);
		ivLeftBack.setImageResource(R.drawable.btn_back_selector);
		ivLeftBack.setOnClickListener(this);

		tvCentertitle = (TextView) findViewById(R.id.topbar_centertext);
		tvCentertitle.setText("选择@的人");
		tvRightConfirm = (TextView) findViewById(R.id.topbar_rightbutton_text);
		tvRightConfirm.setText("完成");
		tvRightConfirm.setOnClickListener(this);

		mListModel = new SearchFriendListModel(SearchFriendListModel.GET_AT_FROEND, "0");
		mListView = (ListView) findViewById(R.id.at_friend_list);
		// The adapter holds the model's own list, so SortList and the sort in onRequestSuccess
		// show up after notifyDataSetChanged without a new list being handed over.
		mAdapter = new AtFriendAdapter(this, mListModel.modelItemList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) findViewById(R.id.at_friend_sidebar);
		dialog = (TextView) findViewById(R.id.at_friend_dialog);
		sideBar.setTextView(dialog);

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Only the first character of the touched side-bar entry is used; a result of -1
				// means no row has that letter, and the list then stays where it is.
				int position = mAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					mListView.setSelection(position);
				}
			}
		});

		mClearEditText = (ClearEditText) findViewById(R.id.at_friend_edit);
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke filters again from the full model list, so deleting characters
				// widens the results.
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void requestData() {
		HttpDataTask task = new HttpDataTask();
		mListModel.buildLVWRequestTask(task);
		// The observer is registered under the task's index before the request is sent, so the
		// success callback reaches this activity.
		DataObserver.getInstance().addRequestObserver(this, task.index);
		WengApplication.getInstance().WengHttpProvider.request(task);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_leftbutton_image:
			AtFriendListActivity.this.finish();
			break;
		case R.id.topbar_rightbutton_text:
			choseAtPerson();
			break;
		default:
			break;
		}
	}

	/**
	 * A mark of 1 means selected; onItemClick flips it, and this loop scans the full model list,
	 * so selections made while filtered are still sent.
	 */
	private void choseAtPerson() {
		ArrayList<SearchFriendItem> modelItemList = new ArrayList<SearchFriendListModel.SearchFriendItem>();
		for (int i = 0; i < mListModel.modelItemList.size(); i++) {
			SearchFriendItem item = (SearchFriendItem) mListModel.modelItemList.get(i);
			if (item.getIsMark() == 1) {
				modelItemList.add(item);
			}
		}
		Intent intent = new Intent(mTag);
		intent.putExtra("fromActivity", AtFriendListActivity.class.getName());
		Bundle b = new Bundle();
		b.putParcelableArrayList("modelItemList", modelItemList);
		intent.putExtras(b);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		finish();
	}

	/**
	 * Each item gets an index letter from the first character of its spelling, upper-cased: a
	 * spelling starting with "w" gives "W", and one starting with a digit or symbol gives "#". The
	 * list is rebuilt with clear and addAll so the adapter keeps the same list object.
	 */
	private void SortList() {
		ArrayList<ModelItem> modelItemList = new ArrayList<ModelItem>();
		for (int i = 0; i < mListModel.modelItemList.size(); i++) {
			SearchFriendItem item = (SearchFriendItem) mListModel.modelItemList.get(i);
			String sortString = characterParser.getSelling(item.getUname()).substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				item.setSortLetters(sortString.toUpperCase());
			} else {
				item.setSortLetters("#");
			}
			modelItemList.add(item);
		}
		mListModel.modelItemList.clear();
		mListModel.modelItemList.addAll(modelItemList);
	}

	/**
	 * An empty filter copies every item. Otherwise a name matches if it contains the filter
	 * anywhere or if its spelling starts with it: "li" matches a name holding "li" or one whose
	 * spelling begins "li". The result is sorted on its own, and the model list is not reordered.
	 */
	private void filterData(String filterStr) {
		ArrayList<ModelItem> modelItemList = new ArrayList<ModelItem>();

		if (TextUtils.isEmpty(filterStr)) {
			modelItemList.addAll(mListModel.modelItemList);
		} else {
			modelItemList.clear();
			for (int i = 0; i < mListModel.modelItemList.size(); i++) {
				SearchFriendItem item = (SearchFriendItem) mListModel.modelItemList.get(i);
				String name = item.getUname();
				if (name.indexOf(filterStr) != -1 || characterParser.getSelling(name).startsWith(filterStr)) {
					modelItemList.add(item);
				}
			}
		}
		Collections.sort(modelItemList, pinyinComparator);
		mAdapter.updateListView(modelItemList);
	}

	@Override
	public void onRequestAdded(DataTask task) {
	}

	@Override
	public void onRequestStart(DataTask task) {

	}

	@Override
	public void onRequestSuccess(DataTask task) {
		// Parsing fills the model list. SortList must run before the sort so every item already
		// has its index letter.
		mListModel.parseLVWRequestTask((HttpDataTask) task);
		SortList();
		Collections.sort(mListModel.modelItemList, pinyinComparator);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRequestFailed(DataTask task) {
	}

	@Override
	public void onRequestCanceled(DataTask task) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SearchFriendItem item = (SearchFriendItem) mAdapter.getItem(position);
		// XOR with 1 flips the mark between 0 and 1. The adapter's items are the same objects as
		// the model's, even after filtering, so the change is seen by choseAtPerson.
		item.setIsMark(item.getIsMark() ^ 1);
		mAdapter.notifyDataSetChanged();
	}
}
