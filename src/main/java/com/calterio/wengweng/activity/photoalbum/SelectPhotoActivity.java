/*
 * Shows the photos of one directory as a four-column thumbnail grid and routes a tapped photo
 * according to the caller tag. onCreate configures the image loader if nothing has yet, reads the
 * directory path and the tag, and runs MediaThumbAsyncTask when a path is present.
 * onReadThumbInSuccess binds the result to a ThumbAdapter, which reports taps to onThumbSelect.
 * onThumbSelect wraps the photo in a LocalImageItem and opens SendImageActivity for the
 * SmsActivity tag, PublishCutImageActivity for the CameraActivity tag, and CommonCutImageActivity
 * for any other tag.
 */
package com.calterio.wengweng.activity.photoalbum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fo.export.foConst;
import com.calterio.app.pickmultyimg.adapter.ThumbAdapter;
import com.calterio.app.pickmultyimg.helper.MediaThumbAsyncTask;
import com.calterio.app.pickmultyimg.helper.MediaThumbListener;
import com.calterio.app.pickmultyimg.helper.ThumbCheckListener;
import com.calterio.app.pickmultyimg.model.Thumbnail;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.calterio.wengweng.R;
import com.calterio.wengweng.activity.CommonCutImageActivity;
import com.calterio.wengweng.activity.SmsActivity;
import com.calterio.wengweng.activity.publish.CameraActivity;
import com.calterio.wengweng.activity.publish.PublishCutImageActivity;
import com.calterio.wengweng.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SelectPhotoActivity extends BaseActivity implements MediaThumbListener, ThumbCheckListener,View.OnClickListener {

	public static final String TAG = "ThumbActivity";
	
	private GridView mGridView;
	
	private ImageView ivLeftBack;
	private TextView tvCenterTitle;
	private Button mConfirmBtn;
	private Button mCancelBtn;
	private TextView mTitleTxt;
	private ThumbAdapter mAdapter;
	private List<Thumbnail> mList;
	public static List<Thumbnail> mResultList;
	
	private String filePath;
	private String mTag;
	private int mScreenWidth;
	private  final String ACTION_NAME = "send_picture";

	/**
	 * The extras keys "FILEPATH" and "activity_tag" must match the keys onCreate reads.
	 */
	public static void launch(Context context,String filePath,String tag){
		
        Bundle bundle = new Bundle();
        bundle.putString("FILEPATH", filePath);
        bundle.putString("activity_tag", tag);
        Intent intent = new Intent(context, SelectPhotoActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_photo);
		// Configures the loader only when nothing else has, so an existing configuration stays in
		// effect.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					this).threadPriority(Thread.MIN_PRIORITY)
					.memoryCacheExtraOptions(80, 80)
					// 缓存到内存的图像的宽和高度
					.denyCacheImageMultipleSizesInMemory()
					.discCacheFileNameGenerator(new Md5FileNameGenerator())
					.tasksProcessingOrder(QueueProcessingType.LIFO)// 设置图片的加载或解码队列顺序
					.writeDebugLogs()
					.build();
			ImageLoader.getInstance().init(config);// 初始化
		}
		// Read once here and passed to ThumbAdapter together with the grid in onReadThumbSuccess.
		mScreenWidth = foConst.SCREEN_WIDTH;
		
		filePath = getIntent().getStringExtra("FILEPATH");
		mTag = getIntent().getStringExtra("activity_tag");
		// Called after filePath is read, so the title can show the directory path; with a null
		// path the title stays "相册".
		getViews();
		// Without a directory path no task runs, no progress is shown and the grid stays empty.
		if (filePath != null) {
			showProgress();
			MediaThumbAsyncTask task = new MediaThumbAsyncTask(this, this);
			task.execute(filePath);
		}
	}
	
	

	public void getViews(){
		mGridView = (GridView) findViewById(R.id.thumb_gridview);
		
		ivLeftBack = (ImageView)findViewById(R.id.topbar_leftbutton_image);
		ivLeftBack.setImageResource(R.drawable.btn_back_selector);
		ivLeftBack.setOnClickListener(this);
		tvCenterTitle = (TextView)findViewById(R.id.topbar_centertext);
		tvCenterTitle.setText("相册");
		if(filePath != null){
			tvCenterTitle.setText(filePath);
		}
	}
	
	@Override
	public void onReadThumbSuccess(Object obj) {
		hideProgress();
		// Unchecked cast of the task result; a null result leaves the grid without an adapter.
		mList = (List<Thumbnail>) obj;
		if (mList != null) {
			mAdapter = new ThumbAdapter(this, mList, this, mScreenWidth,mGridView);
			mAdapter.setmColumn(4); //4列
			mGridView.setAdapter(mAdapter);
		}
	}

	@Override
	public void onReadThumbFail(String failInfo) {
		// Only hides progress, so the grid stays empty.
		hideProgress();
	}

	@Override
	public void onThumbSelect(Object obj,int postion) {
		Thumbnail thumbnail = (Thumbnail) obj;
		
		LocalImageItem imageItem = new LocalImageItem();
		// For example, a photo tapped at position 3 gets mIdentifying "3". The time and
		// coordinates are turned into strings by concatenation with "".
		imageItem.mFilePath = thumbnail.getOriginalData();
		imageItem.mIdentifying = postion+"";
		imageItem.mPtiem = ""+thumbnail.getOriginalModified();
		imageItem.mLat = ""+thumbnail.getOriginalLat();
		imageItem.mLon = ""+thumbnail.getOriginalLon();
		
		// mTag must be non-null here because equals is called on it; it holds whatever tag
		// PhotoAlbumListActivity passed on.
		if(mTag.equals(SmsActivity.class.getName())){
			SendImageActivity.launch(this,imageItem,mTag);
		}else if(mTag.equals(CameraActivity.class.getName())){
			PublishCutImageActivity.launch(this,imageItem);
		}else{
			CommonCutImageActivity.launch(this,imageItem,mTag);
		}
	}

	@Override
	public void onThumbChecked(Object obj) {
	}
	
	private boolean seletedAll = false;
	/**
	 * Gives every thumbnail in the list the same selected flag; a null list is ignored.
	 */
	public void changeSelectedAll(List<Thumbnail> list ,boolean selected){
		if(list != null){
			for(Thumbnail thumb:list){
				thumb.setSelected(selected);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_leftbutton_image:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(SelectPhotoActivity.class.getName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(SelectPhotoActivity.class.getName());
		MobclickAgent.onPause(this);
	}
	
	
	
}
