/*
 * Shows one web page in a WebView under a top bar carrying the page title, with an optional share
 * button. launch bundles the title, URL, share flag and share texts. onCreate reads them back,
 * builds the top bar and hands the WebView and URL to an Html5WebViewClient, which also calls this
 * activity back. When shown, the share button builds a share model from the passed texts and opens
 * the share sheet. onDestroy detaches and destroys the WebView.
 */
package com.calterio.wengweng.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterio.wengweng.R;
import com.calterio.wengweng.api.WengShareAPI;
import com.calterio.wengweng.base.BaseActivity;
import com.calterio.wengweng.model.ShareModel;
import com.calterio.wengweng.widget.Html5WebViewClient;
import com.umeng.analytics.MobclickAgent;

public class Html5Activity extends BaseActivity implements View.OnClickListener,
		Html5WebViewClient.Html5WebViewClientListener {
	/**
	 * Bundle keys written by launch and read back in onCreate.
	 */
	public static final String INTENT_PARAM_TITLE = "title";// 传入的参数标题
	public static final String INTENT_PARAM_URL = "url";// 传入的加载url
	public static final String INTENT_PARAM_SHARE = "ishare";// 是否需要分享
	public static final String INTENT_PARAM_WENGTITLE = "wengtitle";
	public static final String INTENT_PARAM_DES = "des";
	public static final String INTENT_PARAM_IMAGEURL = "imageurl";
	private WebView mWebView;// 用于加载网页的Webview
	private LinearLayout mHtml5Layout;
	// 頂部的按鈕
	private ImageView mTopBackImage;
	private ImageView mTopShareImage;
	private TextView mTopCenterText;
	private String title;// 网页标题
	private String url;// 要加载的网址
	private String wengTitle;// 分享标题
	private String des;// 分享正文简介
	private String imageUrl;// 分享文章图片

	public static void launch(Context context, String title, String url,
			boolean ishare, String wengtitle, String des, String imageurl) {
		// A null context is ignored and nothing is started.
		if (context != null) {
			Intent intent = new Intent(context, Html5Activity.class);
			Bundle bundle = new Bundle();
			bundle.putString(INTENT_PARAM_TITLE, title);
			bundle.putString(INTENT_PARAM_URL, url);
			bundle.putBoolean(INTENT_PARAM_SHARE, ishare);
			bundle.putString(INTENT_PARAM_WENGTITLE, wengtitle);
			bundle.putString(INTENT_PARAM_DES, des);
			bundle.putString(INTENT_PARAM_IMAGEURL, imageurl);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_html5);
		title = getIntent().getExtras().getString(INTENT_PARAM_TITLE);
		url = getIntent().getExtras().getString(INTENT_PARAM_URL);
		wengTitle = getIntent().getExtras().getString(INTENT_PARAM_WENGTITLE);
		des = getIntent().getExtras().getString(INTENT_PARAM_DES);
		imageUrl = getIntent().getExtras().getString(INTENT_PARAM_IMAGEURL);
		// A missing share flag reads as false, so the share button is left unset.
		boolean ishare = getIntent().getExtras().getBoolean(INTENT_PARAM_SHARE);
		initView(title, ishare);
		mWebView = (WebView) findViewById(R.id.action_html5_webview);
		Html5WebViewClient web = new Html5WebViewClient();
		mWebView.setWebViewClient(web);
		// This activity is passed both as the context and as the client's listener.
		web.initWebView(mWebView, Html5Activity.this, Html5Activity.this, url);
	}

	private void initView(String title, boolean ishare) {
		mTopBackImage = (ImageView) findViewById(R.id.topbar_leftbutton_image);
		mTopBackImage.setImageResource(R.drawable.btn_back_selector);
		mTopBackImage.setOnClickListener(this);
		mTopCenterText = (TextView) findViewById(R.id.topbar_centertext);
		mTopCenterText.setText(title);
		mHtml5Layout = (LinearLayout) findViewById(R.id.html5_layout);
		// Only with sharing on does the right button get an icon and this listener, so the share
		// case in onClick is reached only then.
		if (ishare) {// 如果需要分享
			mTopShareImage = (ImageView) findViewById(R.id.topbar_rightbutton_image);
			mTopShareImage.setImageResource(R.drawable.icon_share);
			mTopShareImage.setOnClickListener(this);
		}
	}

	/**
	 * The client's refresh and navigation callbacks are accepted and ignored.
	 */
	@Override
	public void onHtml5WebViewIsRefreshing(boolean isRefreshing) {

	}

	@Override
	public void onHtml5WebViewEnableRefresh(boolean enable) {

	}

	@Override
	public void onHtml5WebViewEnableGoBack(boolean enable) {

	}

	@Override
	public void onHtml5WebViewEnableGoForward(boolean enable) {

	}

	/**
	 * Returns false for every URL.
	 */
	@Override
	public boolean onHtml5WebViewUrlChanged(String url) {
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is removed from its layout and emptied before destroy(), since a WebView
		// should be out of the view hierarchy when it is destroyed.
		if (mWebView != null) {
			mHtml5Layout.removeView(mWebView);
			mWebView.removeAllViews();
			mWebView.destroy();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_leftbutton_image:
			finish();
			break;
		case R.id.topbar_rightbutton_image:
			shareEvnets();
			break;

		default:
			break;
		}
	}

	/**
	 * 弹出分享界面
	 * */
	private void shareEvnets() {
		ShareModel sm = new ShareModel();
		sm.title = wengTitle;
		// The shared link is the URL this page loaded.
		sm.titleUrl = url;
		sm.imageUrl = imageUrl;
		// Falls back to the share title when the description is null or empty: with des "", the
		// text equals wengTitle.
		if (TextUtils.isEmpty(des)) {
			sm.text = wengTitle;
		} else {
			sm.text = des;
		}
		WengShareAPI.getInstance().showShare(this, sm, 2);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(Html5Activity.class.getName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(Html5Activity.class.getName());
		MobclickAgent.onPause(this);
	}
}
