/*
 * Builds the feature settings menu. Most entries open another management screen, and the
 * send-queue entry opens UploadQueueActivity. The cache entry asks for confirmation before
 * deleting files under the WengWeng folder on external storage. Labels are set in code in
 * onCreate, and every entry routes through the single onClick switch keyed on view id.
 */
package com.calterio.wengweng.activity.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calterio.wengweng.R;
import com.calterio.wengweng.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class WengSettingActivity extends BaseActivity implements View.OnClickListener{
	private ImageView ivLeftBack;
	private TextView tvCenterTitle;
	private TextView tvBroadcastManagement;
	private TextView tvWengwengManagement;
	private TextView tvMapManagement;
	private TextView tvSendQueue;
	private TextView tvClearCache;
	/**
	 * 启动Activity
	 * @param activity
	 */
	public static void launch(Activity activity){
		Intent intent = new Intent(activity, WengSettingActivity.class);
		activity.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weng_setting);
		ivLeftBack = (ImageView)findViewById(R.id.topbar_leftbutton_image);
		ivLeftBack.setImageResource(R.drawable.btn_back_selector);
		ivLeftBack.setOnClickListener(this);
		tvCenterTitle = (TextView)findViewById(R.id.topbar_centertext);
		tvCenterTitle.setText("功能设置");
		tvBroadcastManagement = (TextView)findViewById(R.id.tv_live_management);
		tvBroadcastManagement.setText("直播管理");
		tvBroadcastManagement.setOnClickListener(this);
		tvWengwengManagement = (TextView)findViewById(R.id.tv_wengweng_management);
		tvWengwengManagement.setText("嗡嗡管理");
		tvWengwengManagement.setOnClickListener(this);
		// 隐藏地图
		tvMapManagement = (TextView)findViewById(R.id.tv_map_management);
		// Both the entry and its separator view are hidden; the click listener is still attached,
		// so the map case in onClick works if the entry is shown again.
		tvMapManagement.setVisibility(View.GONE);
		findViewById(R.id.view_map_management).setVisibility(View.GONE);
		tvMapManagement.setOnClickListener(this);
		tvSendQueue = (TextView)findViewById(R.id.tv_wengsend_queue);
		tvSendQueue.setText("发送队列");
		tvSendQueue.setOnClickListener(this);
		tvClearCache = (TextView)findViewById(R.id.tv_cache_clear);
		tvClearCache.setText("清除缓存");
		tvClearCache.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_leftbutton_image:
			finish();
			break;
		case R.id.tv_live_management://直播管理
			LiveManagementActivity.launch(this);
			break;
		case R.id.tv_wengweng_management://嗡嗡管理
			WengwengManagementActivity.launch(this);
			break;
		case R.id.tv_map_management://地图管理
			MapManagementActivity.launch(this);
			break;
		case R.id.tv_wengsend_queue:
			UploadQueueActivity.launch(this);
			break;
		case R.id.tv_cache_clear:
			// Clearing runs only from the positive button; choosing 否 just closes the dialog.
			AlertDialog cacheDialog = new AlertDialog.Builder(this).
			setMessage("是否确认要清除所有图片缓存？").
			setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					doClearCache();
				}
			}).
			setNegativeButton("否", null).
			create();
			cacheDialog.show();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Targets two fixed subfolders, publishList and wwcache, under WengWeng on the external
	 * storage root; nothing else on storage is touched.
	 */
	protected void doClearCache(){
		File sdCard = Environment.getExternalStorageDirectory();
		File publish = new File(sdCard.getAbsolutePath() + "/WengWeng" + "/publishList");
		File wwcache = new File(sdCard.getAbsolutePath() + "/WengWeng" + "/wwcache");
		deleteFilesByDirectory(publish);
		deleteFilesByDirectory(wwcache);
	}
	
    /**
     * Removes only the immediate entries of the directory and ignores each delete's result; a
     * missing path or a plain file is skipped by the guard.
     */
    private static void deleteFilesByDirectory(File directory) {
        if (directory != null && directory.exists() && directory.isDirectory()) {
            for (File item : directory.listFiles()) {
            	item.delete();
            }
        }
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		// Page start here pairs with page end in onPause so the analytics library can time how
		// long this screen is shown.
		MobclickAgent.onPageStart(WengSettingActivity.class.getName());
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(WengSettingActivity.class.getName());
		MobclickAgent.onPause(this);
	}
}
