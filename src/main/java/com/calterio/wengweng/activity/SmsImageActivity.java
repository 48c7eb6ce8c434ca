/*
 * Loads two sizes of a message picture, given as URLs at launch, into two WebImageViews under a
 * titled top bar. The back button closes the screen, and page timing runs from onResume to
 * onPause.
 */
package com.calterio.wengweng.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fo.export.customviews.webimageview.WebImageView;
import com.calterio.wengweng.R;
import com.calterio.wengweng.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class SmsImageActivity extends BaseActivity implements View.OnClickListener
{
	private WebImageView mSmsImageView1;
	private WebImageView mSmsImageView2;
	private String mW75;
	private String mW640;
	private String mWorg;
	private ImageView ivLeftBack;

	/**
	 * The bundle keys W75, W640 and Worg must match the ones onCreate reads; a null context starts
	 * nothing.
	 */
	public static final void launch(Context context, String w75, String w640, String wOrg)
	{
		if (context != null)
		{
			Intent intent = new Intent(context, SmsImageActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("W75", w75);
			bundle.putString("W640", w640);
			bundle.putString("Worg", wOrg);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms_iamge);

		// getExtras is read without a check, so this screen expects to be opened through launch.
		mW75 = getIntent().getExtras().getString("W75");
		mW640 = getIntent().getExtras().getString("W640");
		mWorg = getIntent().getExtras().getString("Worg");

		mSmsImageView1 = (WebImageView) findViewById(R.id.scale_image_1);
		mSmsImageView2 = (WebImageView) findViewById(R.id.scale_image_2);
		// The w75 URL goes to the first view and the w640 URL to the second, and each view fetches
		// its own image.
		mSmsImageView1.loadImageUrl(mW75);
		mSmsImageView2.loadImageUrl(mW640);
		findViewById(R.id.title_line).setVisibility(View.GONE);
		((TextView) findViewById(R.id.topbar_centertext)).setText("嗡嗡图片");
		ivLeftBack = (ImageView) findViewById(R.id.topbar_leftbutton_image);
		ivLeftBack.setImageResource(R.drawable.btn_back_selector);
		ivLeftBack.setOnClickListener(this);
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.topbar_leftbutton_image:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume()
	{

		super.onResume();
		// The page name is the class name, the same one onPageEnd uses in onPause, so the two
		// calls pair up for page timing.
		MobclickAgent.onPageStart(SmsImageActivity.class.getName()); // 手动统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd(SmsImageActivity.class.getName());
		MobclickAgent.onPause(this);
	}
}
