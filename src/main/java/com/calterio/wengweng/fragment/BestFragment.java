/*
 * Shows the featured feed in a pull-to-refresh list with a dismissable advert header on top,
 * loading pages through a WWListViewProvider bound to a WengListModel. initView builds the list,
 * binds the provider and starts a cache read whose callbacks fill the model before the network
 * answers. The first network request waits until the view exists and the fragment is visible. Each
 * successful response copies unread counts into the shared TipsOfNewMessage, builds or removes the
 * advert header and sets the footer from the model's nextPage. Closed advert ids are kept in a
 * per-user file on external storage, loaded in onCreate and checked before the header is added
 * again.
 */
package com.calterio.wengweng.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fo.export.action.foAction;
import com.fo.export.dataprovider.DataTask;
import com.fo.export.util.DensityUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calterio.wengweng.R;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.base.BaseFragment;
import com.calterio.wengweng.base.RequestListener;
import com.calterio.wengweng.base.WWListViewProvider;
import com.calterio.wengweng.model.explore.WengListModel;
import com.calterio.wengweng.model.tips.TipsOfNewMessage;
import com.calterio.wengweng.ui.WengListItemViewHolder;
import com.calterio.wengweng.utils.CacheTask;
import com.calterio.wengweng.utils.ClassListObjectInputStream;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class BestFragment extends BaseFragment implements RequestListener, PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener, CacheTask.OnCacheTaskListener, View.OnClickListener {

	private ListView mListView;

	private WWListViewProvider mProvider;
	private WengListModel mListModel;

	private View mFooterView;

	private View mHeaderView;
	private ImageView mHeaderAdvertiseImageView;
	private ImageView mHeaderAdvertiseCloseImageView;
	private TextView mHeaderAdvertiseTitleTextView;
	private TextView mHeaderAdvertiseContentTextView;
	private ImageView mHeaderAdvertiseRightBottomImageView;

	private TipsOfNewMessage mTipsOfNewMessage;

	/**
	 * Set in initView and cleared by the first request, so the initial load runs once per created
	 * view, whichever of onResume or setUserVisibleHint first sees the fragment visible.
	 */
	private boolean isFirstCreateView = false;

	private PullToRefreshListView mPullToRefreshListView;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Ids of adverts the user closed; replaced in onCreate by the file contents and appended to by
	 * writeAdvertiseIdToFile, which saves the whole list back.
	 */
	private List<Integer> mAdvertiseIdDeleteList = new ArrayList<Integer>();

	/**
	 * Raw cached text handed over by onBackgroundCache; it stays null if no cache was delivered,
	 * and then onMainThreadExecute skips parsing.
	 */
	private String mListCache;

	public static BestFragment newInstance() {
		BestFragment fragment = new BestFragment();
		return fragment;
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_best;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFrgm = getFragmentManager();
		// Runs before initView, so the closed ids are known by the time the first response decides
		// whether to add the advert header.
		mAdvertiseIdDeleteList = readAdvertiseIdFromFile();
	}

	@Override
	public void initView() {
		isFirstCreateView = true;
		mListModel = new WengListModel();
		mTipsOfNewMessage = TipsOfNewMessage.getInstance();

		// 初始化底部View
		initFooterView();

		// 绑定ListView
		mPullToRefreshListView = (PullToRefreshListView) mView.findViewById(R.id.best_xListView);
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnLastItemVisibleListener(this);
		mListView = mPullToRefreshListView.getRefreshableView();
		// The footer is added once here; footViewCtrl only toggles its visibility afterwards.
		mListView.addFooterView(mFooterView);

		mProvider = new WWListViewProvider(mContext, this);
		mProvider.setRequestListener(this);
		mProvider.bind(mListView, mListModel, WengListItemViewHolder.class.getName(), null, null);

		// 读取Json String
		readCacheData(mListModel.getCacheKey(), this);
	}

	/**
	 * 初始化HeaderView
	 */
	private void initHeaderView(View view) {

		// 广告图
		mHeaderAdvertiseImageView = (ImageView) view.findViewById(R.id.iv_advertise_picture);
		mHeaderAdvertiseCloseImageView = (ImageView) view.findViewById(R.id.iv_advertise_close);
		// Both the close button and the whole header report to onClick, which tells them apart by
		// view id and by identity.
		mHeaderAdvertiseCloseImageView.setOnClickListener(this);
		mHeaderAdvertiseTitleTextView = (TextView) view.findViewById(R.id.tv_advertise_title);
		mHeaderAdvertiseContentTextView = (TextView) view.findViewById(R.id.tv_advertise_content);
		mHeaderAdvertiseRightBottomImageView = (ImageView) view.findViewById(R.id.iv_advertise_right_bottom_pic);

		view.setOnClickListener(this);
	}

	/**
	 * 初始化底部View
	 */
	private void initFooterView() {
		mFooterView = LayoutInflater.from(mContext).inflate(R.layout.view_footer_loading, null);
	}

	/**
	 * 加载完成响应事件
	 */
	private void onLoadComplete() {
		hideProgress();
		mPullToRefreshListView.onRefreshComplete();
	}

	@Override
	public void onGetStarted(DataTask task) {
	}

	@Override
	public void onGetFailed(DataTask task) {
		Toast.makeText(mContext, "网络访问失败,请重新刷新!", Toast.LENGTH_SHORT).show();
		// Stops the progress and refresh indicators so the user can pull again after the failure
		// toast.
		onLoadComplete();
	}

	@Override
	public void onGetSuccess(DataTask task) {

		setNewsPrompted();

		// 广告信息
		setAdvertise();

		footViewCtrl();

		onLoadComplete();
	}

	/**
	 * 广告管理
	 */
	private void setAdvertise() {
		// 找出header并加载
		if (1 == mListView.getHeaderViewsCount() && !isAdvertiseDeleted(mListModel.mAdvertisement.id)) {
			// Reached only when the list holds one header and the current advert id is not in the
			// closed list. Adding raises the count to 2, which the next block reads as the advert
			// header being attached. With id -1 the header is added and then removed in the same
			// call. A closed id is already in the list, so later responses do not add the header
			// back.
			mHeaderView = LayoutInflater.from(mContext).inflate(R.layout.best_friend_header, null);
			mListView.addHeaderView(mHeaderView);
			initHeaderView(mHeaderView);
		}

		// 找出header并加载
		if (2 == mListView.getHeaderViewsCount()) {

			// 设置广告
			if (-1 == mListModel.mAdvertisement.id) {
				// 意味着服务器没有广告
				mListView.removeHeaderView(mHeaderView);
			} else {
				// 意味着服务器有广告
				mHeaderView.setVisibility(View.VISIBLE);

				// 广告大图
				String picUrl = mListModel.mAdvertisement.urlpic;
				// Empty fields are skipped, so text or images from an earlier advert stay in
				// place.
				if (!TextUtils.isEmpty(picUrl)) {
					imageLoader.displayImage(picUrl, mHeaderAdvertiseImageView, WengApplication.getInstance().wengImageOptions);
				}

				// 广告标题
				String title = mListModel.mAdvertisement.title;
				if (!TextUtils.isEmpty(title)) {
					mHeaderAdvertiseTitleTextView.setText(title);
				}

				// 广告内容
				String content = mListModel.mAdvertisement.description;
				if (!TextUtils.isEmpty(content)) {
					mHeaderAdvertiseContentTextView.setText(content);
				}

				// 右下角小图
				String iconUrl = mListModel.mAdvertisement.icon;
				if (!TextUtils.isEmpty(iconUrl)) {
					// The icon is loaded as a bitmap rather than displayed directly so that its
					// view can be sized from the bitmap's dimensions.
					imageLoader.loadImage(iconUrl, WengApplication.getInstance().wengImageOptions, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							int imageWidth = loadedImage.getWidth();
							int imageHeight = loadedImage.getHeight();
							// Integer halving, then dip2px: a 121x80 bitmap gets a layout of
							// dip2px(60) by dip2px(40).
							imageWidth = DensityUtil.dip2px(imageWidth / 2);
							imageHeight = DensityUtil.dip2px(imageHeight / 2);

							// The cast requires the icon's parent in the header layout to be a
							// RelativeLayout.
							RelativeLayout.LayoutParams imageLayoutParam = (RelativeLayout.LayoutParams) mHeaderAdvertiseRightBottomImageView
									.getLayoutParams();

							imageLayoutParam.width = imageWidth;
							imageLayoutParam.height = imageHeight;

							mHeaderAdvertiseRightBottomImageView.setLayoutParams(imageLayoutParam);

							mHeaderAdvertiseRightBottomImageView.setImageBitmap(loadedImage);
						}
					});
				}

				// 否显示叉叉
				if (1 == mListModel.mAdvertisement.show_del) {
					// Only show_del equal to 1 shows the close button; any other value hides it.
					mHeaderAdvertiseCloseImageView.setVisibility(View.VISIBLE);
				} else {
					mHeaderAdvertiseCloseImageView.setVisibility(View.GONE);
				}
			}
		}

	}

	private boolean isAdvertiseDeleted(int id) {
		for (int i = 0; i < mAdvertiseIdDeleteList.size(); i++) {
			// Unboxes each stored Integer and compares values, so duplicate entries do not change
			// the result.
			if (id == mAdvertiseIdDeleteList.get(i)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onChangeData() {
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The provider has this fragment as its request listener, so the reload ends in
		// onGetSuccess or onGetFailed.
		mProvider.onClickPullDownView();
	}

	@Override
	public void onLastItemVisible() {
		// -1 asks the user to pull down first, 0 means no more pages and does nothing, and 1 loads
		// the next page.
		long status = footViewCtrl();
		if (-1 == status) {
			Toast.makeText(mContext, "请先下拉刷新数据咯!", Toast.LENGTH_SHORT).show();
		} else if (0 == status) {

		} else if (1 == status) {
			mProvider.onClickPullUpView();
		}
	}

	/**
	 * 控制底部加载视图
	 * 
	 * @return
	 */
	private long footViewCtrl() {
		// Stays -1 only when the model is null; otherwise nextPage is returned as is. 0 hides the
		// footer with GONE so it takes no space, 1 shows it, and other values leave it unchanged.
		long page = -1;
		// 更新页码
		if (mListModel != null) {
			page = mListModel.nextPage;
			if (0 == page) { // 没数据可加载
				mFooterView.setVisibility(View.GONE);
			} else if (1 == page) { // 有数据可加载
				mFooterView.setVisibility(View.VISIBLE);
			}
		}
		return page;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so analytics records the time this page is shown.
		MobclickAgent.onPageStart(BestFragment.class.getName());
		// 首次显示数据的请求
		firstShowRequestData();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(BestFragment.class.getName());
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// This can run before initView; the flag is still false then, so nothing is requested
		// until the view exists.
		firstShowRequestData();
	}

	/**
	 * 首次显示数据的请求
	 */
	private void firstShowRequestData() {
		if (isFirstCreateView && getUserVisibleHint()) {
			// Cleared before requesting, so a later resume or visibility change does not repeat
			// the initial load.
			isFirstCreateView = false;
			showProgress();
			mProvider.requestData(0);
		}
	}

	private void setNewsPrompted() {
		// TipsOfNewMessage is a singleton that ChannelFragment also writes, so the latest
		// successful response from either fragment sets the counts before setTips.
		mTipsOfNewMessage.setFanscount(mListModel.fanscount);
		mTipsOfNewMessage.setMsgcount(mListModel.msgcount);
		mTipsOfNewMessage.setNoticecount(mListModel.noticecount);
		mTipsOfNewMessage.setSmscount(mListModel.smscount);
		mTipsOfNewMessage.setNewweng(mListModel.newweng);
		mTipsOfNewMessage.setNewselection(mListModel.newselection);
		mTipsOfNewMessage.setNewact(mListModel.newact);
		mTipsOfNewMessage.setNewsub(mListModel.newsub);
		mTipsOfNewMessage.setTips();
	}

	/**
	 * 在子线程中读到当前想言json，留到主线程解析（列表的adapter直接使用modelItemList）
	 */
	@Override
	public void onBackgroundCache(String listCache) {
		mListCache = listCache;
	}

	/**
	 * 在主线程中处理当前想言ListView
	 */
	@Override
	public void onMainThreadExecute() {
		// Parses the cached text as page 0 and refreshes the adapter, then applies the advert from
		// cached data so the header can appear before the first network response.
		if (mListModel != null && mListCache != null) {
			mListModel.setBestListView(0, mListCache);
		}
		if (mProvider != null) {
			mProvider.notifyDataSetChanged();
		}
		if (mListModel.mAdvertisement != null) {
			setAdvertise();
		}
	}

	@Override
	public void onClick(View v) {

		// 移除广告
		switch (v.getId()) {
		case R.id.iv_advertise_close:
			// The id is saved before the header is removed, so the next setAdvertise finds it in
			// the list even though removal drops the header count back to 1.
			writeAdvertiseIdToFile(mListModel.mAdvertisement.id);
			mListView.removeHeaderView(mHeaderView);
			break;
		default:
			break;
		}

		// This check is separate from the switch: a tap on the close button has the button as v,
		// so only a tap elsewhere on the header opens the advert target.
		if (v == mHeaderView) {
			// 跳转交互
			String url = mListModel.mAdvertisement.url;
			String title = mListModel.mAdvertisement.title;
			String urlpic = mListModel.mAdvertisement.urlpic;
			foAction.ActionObject ao = foAction.getInstance().actionObjectWithUrl(url);
			Bundle bundle = new Bundle();
			bundle.putString("wengtitle", title);
			bundle.putString("urlpic", urlpic);
			// If no action matches the url, the tap does nothing.
			if (ao != null) {
				ao.perform(mContext, bundle);
			}
		}
	}

	/**
	 * 广告id写入文件
	 * 
	 * @param advertiseId
	 */
	private void writeAdvertiseIdToFile(int advertiseId) {
		// Added in memory before any file work, so a failed write still hides the advert for this
		// fragment's lifetime, but not after a restart.
		mAdvertiseIdDeleteList.add(advertiseId);

		try {
			File sdCard = Environment.getExternalStorageDirectory();
			File directory = new File(sdCard.getAbsolutePath() + "/WengWeng" + "/advertisement");

			if (!directory.exists()) {
				directory.mkdirs();
			}

			// One file per logged-in uid, so each account keeps its own closed adverts.
			File file = new File(directory, "advertise_id_deleted" + WengApplication.getInstance().LOGIN_USER_INFO.mUid + ".txt");

			if (!file.exists()) {
				file.createNewFile();
			}

			// FileOutputStream truncates the file, so the whole list is rewritten on each close
			// rather than appended.
			FileOutputStream fOut = new FileOutputStream(file);
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(fOut);
			objectOutputStream.writeObject(mAdvertiseIdDeleteList);
			// 关闭对象流以写出缓冲数据，同时关闭文件流
			objectOutputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * 从文件里读取id
	 * 
	 * @return
	 */
	private List<Integer> readAdvertiseIdFromFile() {
		// Starts empty and is returned as is on any failure. A freshly created empty file has no
		// stream header, so creating the object stream throws an IOException and no ids are
		// loaded.
		List<Integer> advertiseIdList = new ArrayList<Integer>();
		try {
			File sdCard = Environment.getExternalStorageDirectory();
			File directory = new File(sdCard.getAbsolutePath() + "/WengWeng" + "/advertisement");
			if (!directory.exists()) {
				directory.mkdirs();
			}
			File file = new File(directory, "advertise_id_deleted" + WengApplication.getInstance().LOGIN_USER_INFO.mUid + ".txt");
			if (!file.exists()) {
				file.createNewFile();
			}

			FileInputStream fIn = new FileInputStream(file);
			// The file is on shared storage: only the ArrayList of Integer ids written above is read back
			ObjectInputStream objectInputStream = new ClassListObjectInputStream(fIn, ArrayList.class, Integer.class, Number.class);
			Object ids = objectInputStream.readObject();
			// Anything other than a list is ignored, and non-Integer elements are dropped.
			if (ids instanceof ArrayList) {
				for (Object id : (ArrayList<?>) ids) {
					if (id instanceof Integer) {
						advertiseIdList.add((Integer) id);
					}
				}
			}
			fIn.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return advertiseIdList;
	}
}
