/*
 * Runs one search screen in one of three modes, chosen by the launching intent: places near the
 * location held in the shared publish session, users, or destinations. onCreate binds one list
 * model to a WWListViewProvider. Each edit of the text writes the whole text into that model and
 * asks the provider for data, and the provider answers through the RequestListener callbacks,
 * which stop the pull-to-refresh spinner. Scrolling to the last row asks for the next page only
 * while the model's mStart is below its total. Tapping a row either copies the place into the
 * publish session and opens the publish screen, or opens a profile, or opens a destination.
 */
package com.calterio.wengweng.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fo.export.dataprovider.DataTask;
import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calterio.wengweng.R;
import com.calterio.wengweng.activity.MddActivity;
import com.calterio.wengweng.activity.UserProfileActivity;
import com.calterio.wengweng.activity.publish.PublishActivity;
import com.calterio.wengweng.base.BaseActivity;
import com.calterio.wengweng.base.PublishSessionContext;
import com.calterio.wengweng.base.RequestListener;
import com.calterio.wengweng.base.WWListViewProvider;
import com.calterio.wengweng.model.SearchMddListModel;
import com.calterio.wengweng.model.SearchPoiListModel;
import com.calterio.wengweng.model.setting.SearchFriendListModel;
import com.calterio.wengweng.ui.SearchMddListItemViewHolder;
import com.calterio.wengweng.ui.SearchPoiListItemViewHolder;
import com.calterio.wengweng.ui.setting.SearchFriendListItemViewHolder;
import com.calterio.wengweng.utils.UmengEventUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * mSearchSort is read once in onCreate, and every later branch (text watcher, paging, row clicks)
 * switches on it. Only the model for the chosen mode is ever created; the other two stay null.
 */
public class SearchBoxActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener, RequestListener,AdapterView.OnItemClickListener{
	
	//sort
	public static final String SEARCH_POI = "search_poi";
	public final static String SEARCH_FRIEND = "search_friend";
	public static final String SEARCH_MDD = "search_mdd";

	private TextView tvCancle;
	private EditText etSearch;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private WWListViewProvider mProvider;
	private View mFooterView;
	/**
	 * Assigned only in POI mode and read only by the POI branch of onItemClick.
	 */
	private PublishSessionContext publishSessionContext;

	private String mSearchSort;
	private SearchPoiListModel mPoiListModel;
	private SearchFriendListModel mFriendListModel;
	private SearchMddListModel mMddListModel;

	/**
	 * searchSort is the mode, one of the SEARCH_ constants. Any other value leaves no model bound.
	 */
	public static void launch(Context context, String searchSort) {
		Intent intent = new Intent(context, SearchBoxActivity.class);
		intent.putExtra("search_sort", searchSort);
		context.startActivity(intent);
	}

	/**
	 * Fires on every edit, deletions down to empty text included. Each call pushes the full
	 * current text, not the changed range, into the model and starts a new request.
	 */
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (SEARCH_POI.equals(mSearchSort)) {
				mPoiListModel.setSearchKey(etSearch.getText().toString());
			} else if (SEARCH_FRIEND.equals(mSearchSort)) {
				mFriendListModel.setUserKey(etSearch.getText().toString());
			}else if (SEARCH_MDD.equals(mSearchSort)) {
				mMddListModel.setSearchMddKey(etSearch.getText().toString());
			}
			// Sits outside the mode branches, so a request is issued for every edit whatever the
			// mode.
			mProvider.requestData(0);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_box);
		// Must be set before the branches below, which decide the hint, the model and the row
		// layout from it.
		mSearchSort = getIntent().getStringExtra("search_sort");
		
		// Creates mListView, which bind below needs, so it has to run before the mode branches.
		initView();

		mProvider = new WWListViewProvider(this, this);
		mProvider.setRequestListener(this);
		if (SEARCH_POI.equals(mSearchSort)) {
			// POI mode takes its coordinates from the shared publish session, so a publish item
			// must already be present there when this screen opens.
			publishSessionContext =PublishSessionContext.getInstance();
			etSearch.setHint("这个地方是？");
			mPoiListModel = new SearchPoiListModel(SearchPoiListModel.GET_BY_KEY);
			mPoiListModel.setLat(publishSessionContext.getPublishItem().getLat());
			mPoiListModel.setLng(publishSessionContext.getPublishItem().getLng());
			mProvider.bind(mListView, mPoiListModel,
					SearchPoiListItemViewHolder.class.getName(), null, null);
		}else if (SEARCH_FRIEND.equals(mSearchSort)) {
			etSearch.setHint("查找感兴趣的蜂蜂");
			mFriendListModel = new SearchFriendListModel(SearchFriendListModel.GET_SEARCH_USER, "0");
			mProvider.bind(mListView, mFriendListModel, 
					SearchFriendListItemViewHolder.class.getName(), null, null);
		}else if (SEARCH_MDD.equals(mSearchSort)) {
			etSearch.setHint("搜索感兴趣的目的地");
			mMddListModel = new SearchMddListModel(SearchMddListModel.GET_SUGGEST_MDD);
			mProvider.bind(mListView, mMddListModel,
					SearchMddListItemViewHolder.class.getName(), null, null);
		}
	
	}

	private void initView() {
		tvCancle = (TextView) findViewById(R.id.tv_cancel_search_box);
		tvCancle.setOnClickListener(this);

		etSearch = (EditText) findViewById(R.id.et_focus_search_box);
		etSearch.addTextChangedListener(watcher);

		initFooterView();
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.search_box_xListView);
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnLastItemVisibleListener(this);
		// The inner ListView, not the pull-to-refresh wrapper, carries the footer and the item
		// clicks.
		mListView = mPullToRefreshListView.getRefreshableView();
		// Added in initView, before the provider's bind runs. Older Android versions require
		// footers to be added before an adapter is set.
		mListView.addFooterView(mFooterView);
		
		mListView.setOnItemClickListener(this);
	}

	private void initFooterView() {
		mFooterView = LayoutInflater.from(this).inflate(
				R.layout.view_footer_loading, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Hides the soft keyboard before finishing, so it does not stay open over the previous
		// screen.
		case R.id.tv_cancel_search_box:
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onGetStarted(DataTask task) {

	}

	@Override
	public void onGetFailed(DataTask task) {

	}

	@Override
	public void onGetSuccess(DataTask task) {
		// Assumes the provider only hands back HTTP tasks. The body is decoded with the platform
		// default charset.
		HttpDataTask httpDataTask = (HttpDataTask) task;
		String response = new String(httpDataTask.data);
		try {
			JSONObject json = new JSONObject(response);
			if (json != null) {
				// A status of "-1" shows the server's info text, ends the load and returns early.
				// A body that fails to parse still falls through to onLoadComplete.
				if (json.optString("status").equals("-1")) {
					Toast.makeText(this, json.optString("info"),
							Toast.LENGTH_SHORT).show();
					onLoadComplete();
					return;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		onLoadComplete();
	}

	@Override
	public void onChangeData() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(SearchBoxActivity.class.getName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(SearchBoxActivity.class.getName());
		MobclickAgent.onPause(this);
	}

	@Override
	public void onLastItemVisible() {
		// footViewCtrl returns 1 when more rows exist and 0 when the list is exhausted.
		long status = footViewCtrl();
		if (-1 == status) {
			Toast.makeText(this, "请先下拉刷新数据咯!", Toast.LENGTH_SHORT).show();
		} else if (0 == status) {
			Toast.makeText(this, "亲，已经没有数据咯!", Toast.LENGTH_SHORT).show();
		} else if (1 == status) {
			mProvider.onClickPullUpView();
		}

	}

	/**
	 * Returns 1 while the bound model's mStart is below its total, otherwise 0. isOver starts
	 * true, so with no mode matched the result is 0. Example: mStart 20 and total 45 give 1, so
	 * the next page loads; mStart 45 gives 0, so the no-more-data toast shows.
	 */
	private long footViewCtrl() {
		boolean isOver = true;
		if (SEARCH_POI.equals(mSearchSort)) {
			isOver = mPoiListModel.mStart >= mPoiListModel.total;
		}else if (SEARCH_FRIEND.equals(mSearchSort)) {
			isOver = mFriendListModel.mStart >= mFriendListModel.total;
		}else if (SEARCH_MDD.equals(mSearchSort)) { 
			isOver = mMddListModel.mStart >= mMddListModel.total; 
		}
		return !isOver ? 1 : 0;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull-down asks the provider to reload from the start.
		mProvider.onClickPullDownView();
	}

	/**
	 * Called on every success path. It clears the progress indicator and releases the
	 * pull-to-refresh spinner, which otherwise stays shown.
	 */
	private void onLoadComplete() {
		hideProgress();
		mPullToRefreshListView.onRefreshComplete();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		if (SEARCH_POI.equals(mSearchSort)) {
			SearchPoiListModel.SearchPoiItem item = (SearchPoiListModel.SearchPoiItem) parent
					.getItemAtPosition(position);
			// The footer was added without data, so tapping the loading footer yields null here
			// and is ignored.
			if (item == null) {
				return;
			}
			// -1 marks a missing field. Only fields that are present overwrite the publish item,
			// so values already in the session survive when the row lacks them.
			if (-1 != item.lat) {
				// Coordinates are stored in the publish item as strings, built by concatenation.
				publishSessionContext.getPublishItem().setLat("" + item.lat);
			}
			if (-1 != item.lng) {
				publishSessionContext.getPublishItem().setLng("" + item.lng);
			}
			if (!TextUtils.isEmpty(item.name)) {
				publishSessionContext.getPublishItem().setPoiName(item.name);
			}
			if (-1 != item.type) {
				publishSessionContext.getPublishItem().setmPoiType(item.type);
			}
			if (-1 != item.id) {
				publishSessionContext.getPublishItem().setPoiId(item.id);
			}
			
			// Opens the publish screen without finishing this one.
			Intent intent = new Intent(this, PublishActivity.class);
			startActivity(intent);
		}else if (SEARCH_FRIEND.equals(mSearchSort)) {
			SearchFriendListModel.SearchFriendItem item = (SearchFriendListModel.SearchFriendItem) parent
					.getItemAtPosition(position);
			if (item == null) {
				return;
			}
			// The profile opens only for a real uid, but the analytics event below is recorded
			// either way, including for -1.
			if (-1 != item.getUid()) {
				UserProfileActivity.launch(this, "" + item.getUid());
			}
			//友盟自定义事件
			UmengEventUtils.visitProfile(this, item.getUid() + "");
			
		}else if (SEARCH_MDD.equals(mSearchSort)) {
			SearchMddListModel.SearchMddItem item = (SearchMddListModel.SearchMddItem) parent
					.getItemAtPosition(position);
			if (item == null) {
				return;
			}
			// An empty name skips navigation, but the analytics event below still fires with that
			// name.
			if (!TextUtils.isEmpty(item.name)) {
				MddActivity.launch(this, item.name, -1L);
			}
			
			//友盟自定义事件
			UmengEventUtils.clickMDD(this, item.name);
		}
	
	}

}
