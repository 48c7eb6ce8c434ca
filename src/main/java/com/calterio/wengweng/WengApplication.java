/*
 * Sets up the app's process-wide services once in onCreate and exposes them as public fields of a
 * singleton. onCreate fills the version, screen and device constants, then builds the JSON parser
 * and the image loader. It loads the saved user and the like-row layout, creates two HTTP
 * providers, samples the network and opens the disk cache. Finally it loads the image filters,
 * maps URI schemes and hosts to action handler classes, and starts push. instance is assigned
 * before any helper runs, so getInstance() is already non-null for code those helpers call.
 */
package com.calterio.wengweng;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.fo.export.action.foAction;
import com.fo.export.dataprovider.httpdataprovider.HttpDataProvider;
import com.fo.export.foConst;
import com.calterio.wengweng.api.HttpActionObject;
import com.calterio.wengweng.api.MessageActionObject;
import com.calterio.wengweng.api.ShareActionObject;
import com.calterio.wengweng.api.WengActionObject;
import com.calterio.wengweng.api.WengClickActionObject;
import com.calterio.wengweng.common.DiskCacheManager;
import com.calterio.wengweng.common.LoginUserInfo;
import com.calterio.wengweng.common.SysParameters.FavLayoutParameter;
import com.calterio.wengweng.common.push.PushUtils;
import com.calterio.wengweng.widget.imagefilter.WengFilterConfig;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Application of the app: holds the shared state every screen reaches through getInstance() and
 * sets up the shared services in onCreate.
 */
public class WengApplication extends Application {

	/** Disk cache entries (DiskCacheManager compares this with millisecond differences): one day. */
	private static final long DISK_CACHE_MAX_LIFE = 24 * 60 * 60 * 1000L;

	/**
	 * Gap in dp between like avatars. It is also the margin stored in FavLayoutParameter.
	 */
	private static final int FAV_MARGIN_DP = 5;

	/**
	 * Assigned in onCreate; it is null before the Application is created.
	 */
	private static WengApplication instance;

	public LoginUserInfo LOGIN_USER_INFO;
	public HttpDataProvider WengHttpProvider;
	public HttpDataProvider WengHttpUploadProvider;
	public Gson gson;
	public DisplayImageOptions wengImageOptions;
	public DisplayImageOptions avatarImageOptions;

	/**
	 * Keep their defaults (false and null) until some code reports a newer build.
	 */
	public boolean HAS_NEW_VERSION = false;
	public String NEW_VERSION_URL;
	public String NEW_VERSION_NAME;

	/**
	 * Sampled once at startup by isWifi(). Nothing in this class refreshes it when the network
	 * changes.
	 */
	public boolean IS_CONNECT_WIFI = false;
	/**
	 * The mobile operator code (MCC+MNC) from TelephonyManager, or empty when none is available.
	 */
	public String SERVER_CARRIER = "";

	private Handler mApplicationHandler;
	private Handler mCustomHandler;
	/**
	 * One Bitmap handed between screens. The reference keeps it alive until it is replaced or set
	 * to null.
	 */
	private Bitmap mCameraBitmap;

	public static WengApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Bound to the main looper, so code on any thread can post work to the UI thread through
		// it.
		mApplicationHandler = new Handler(Looper.getMainLooper());

		initConst();
		gson = new Gson();
		initImageLoader();

		LOGIN_USER_INFO = new LoginUserInfo();
		LOGIN_USER_INFO.loadUserInfo();
		initFavLayout();

		WengHttpProvider = new HttpDataProvider();
		WengHttpUploadProvider = new HttpDataProvider();

		IS_CONNECT_WIFI = isWifi();
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// tm is null on devices without telephony. The operator string can be empty when the
		// device is not registered on a network.
		if (tm != null && tm.getNetworkOperator() != null) {
			SERVER_CARRIER = tm.getNetworkOperator();
		}

		// <sdcard>/WengWeng/wwcache, the folder the settings screen clears
		DiskCacheManager.getInstance().initDiskCache(
				Environment.getExternalStorageDirectory().getAbsolutePath() + "/WengWeng", DISK_CACHE_MAX_LIFE);
		WengFilterConfig.getInstance().initLocal(this, getResources());

		foAction action = foAction.getInstance();
		action.registerActionObject("wengweng", "message", MessageActionObject.class);
		action.registerActionObject("wengweng", "click", WengClickActionObject.class);
		action.registerActionObject("wengweng", "topic", WengActionObject.class);
		action.registerActionObject("wengweng", "share", ShareActionObject.class);
		action.registerActionObject("http", null, HttpActionObject.class);
		action.registerActionObject("https", null, HttpActionObject.class);

		// Runs on every process start; LoginActivity starts push again after a login.
		PushUtils.startWork();
	}

	private void initConst() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			foConst.VERSION_NAME = info.versionName;
			foConst.VERSION_CODE = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		DisplayMetrics dm = getResources().getDisplayMetrics();
		foConst.SCREEN_WIDTH = dm.widthPixels;
		foConst.SCREEN_HEIGHT = dm.heightPixels;
		foConst.SCREEN_DENSITY = dm.density;
		String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// ANDROID_ID can be null; storing an empty string spares every later reader a null check.
		foConst.DEVICE_ID = deviceId == null ? "" : deviceId;
		String channel = PushUtils.getMetaValue(this, "UMENG_CHANNEL");
		foConst.CHANNEL_ID = channel == null ? "" : channel;
	}

	/**
	 * The like rows of cards and details: 12dp padding each side and a 24dp heart, then 25dp avatars
	 * FAV_MARGIN_DP apart; FavLayoutParameter keeps how many fit and the screen width.
	 */
	private void initFavLayout() {
		FavLayoutParameter fav = FavLayoutParameter.getInstance();
		// Saved parameters win. The values are computed only when loading reports false.
		if (!fav.loadFavLayoutParameter()) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			fav.setmScreenWidth(dm.widthPixels);
			fav.setmFavMargin(FAV_MARGIN_DP);
			// Example: 1080px at density 3 is 360dp. 360 - 48 = 312, the int cast drops any
			// fraction, and 312 / (25 + 5) = 10 avatars by integer division.
			fav.setmFavNum((int) (dm.widthPixels / dm.density - 48) / (25 + FAV_MARGIN_DP));
		}
	}

	private void initImageLoader() {
		// Images are cached in memory and on disk, rotated by EXIF, and decoded as RGB_565 at half
		// the memory of ARGB_8888.
		wengImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// Avatars use the default bitmap config and ignore EXIF orientation.
		avatarImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		// No disk cache size or file count: UIL then uses its unlimited disk cache, whose
		// get(uri) gives the file of any URI (GetWaterMarkAPI reads it after a load).
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(wengImageOptions)
				.build();
		// Must run before any displayImage call, including the one in DirectoryListAdapter.
		ImageLoader.getInstance().init(config);
	}

	public boolean isWifi() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// True only for a connected Wi-Fi network. Mobile data, no network, or a missing service
		// all give false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public Handler getApplicationHandler() {
		return mApplicationHandler;
	}

	/**
	 * Null until a screen sets it.
	 */
	public Handler getCustomHandler() {
		return mCustomHandler;
	}

	public void setCustomHandler(Handler handler) {
		mCustomHandler = handler;
	}

	public Bitmap getCameraBitmap() {
		return mCameraBitmap;
	}

	public void setCameraBitmap(Bitmap bitmap) {
		mCameraBitmap = bitmap;
	}
}
