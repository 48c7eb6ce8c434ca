/*
 * Lists media directories so the user can pick one album and then browse its photos. onCreate sets
 * up the views, configures the shared image loader, shows progress and runs
 * MediaDirectoryAsyncTask with this activity as its listener. onReadDirectorySuccess turns the
 * returned map into mList and binds it to a DirectoryListAdapter. A tap on a row passes that
 * directory's path and the caller tag on to SelectPhotoActivity, which uses the tag to route the
 * chosen photo.
 */
package com.calterio.wengweng.activity.photoalbum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calterio.app.pickmultyimg.adapter.DirectoryListAdapter;
import com.calterio.app.pickmultyimg.helper.MediaDirectoryAsyncTask;
import com.calterio.app.pickmultyimg.helper.MediaDirectoryListener;
import com.calterio.app.pickmultyimg.model.Directory;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.calterio.wengweng.R;
import com.calterio.wengweng.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PhotoAlbumListActivity extends BaseActivity implements MediaDirectoryListener,AdapterView.OnItemClickListener,View.OnClickListener {

	public static final String TAG = "DirectoryListActivity";
	
	private ListView mListView;
	private ImageView ivLeftBack;
	private TextView tvCenterTitle;
	private DirectoryListAdapter mAdapter;
	private List<Directory> mList;
	
	private String mTag;

	/**
	 * Attaches an empty bundle first and then adds the tag extra under "activity_tag", the key
	 * onCreate reads.
	 */
	public static void launch(Context context,String tag){
		Bundle bundle = new Bundle();
		Intent intent = new Intent(context, PhotoAlbumListActivity.class);
		intent.putExtras(bundle);
		intent.putExtra("activity_tag",tag);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_album_list);
		
		// Kept only to hand on to SelectPhotoActivity; it is null if the activity was started
		// without the extra.
		mTag = getIntent().getStringExtra("activity_tag");
		
		getViews();

		// The loader is the app's shared one, which the application has already set up; it keeps
		// its first configuration and ignores this call. SelectPhotoActivity uses the same settings
		// but only initialises it when it is not yet set up. LIFO order loads the most recently
		// requested thumbnail first, and memory copies are capped at 80x80.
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
		
		showProgress();
		// Results come back through onReadDirectorySuccess or onReadDirectoryFail.
		MediaDirectoryAsyncTask task = new MediaDirectoryAsyncTask(this, this);
		task.execute();
	}
	
	public void getViews(){
		ivLeftBack = (ImageView)findViewById(R.id.topbar_leftbutton_image);
		ivLeftBack.setImageResource(R.drawable.btn_back_selector);
		ivLeftBack.setOnClickListener(this);
		tvCenterTitle = (TextView)findViewById(R.id.topbar_centertext);
		tvCenterTitle.setText("相册");
		mListView = (ListView) findViewById(R.id.directory_list);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// mList is null until the task succeeds, so taps before then do nothing; position indexes
		// mList, the same list the adapter was built from.
		if(mList != null){
			Directory directory = mList.get(position);
			if(directory != null){
				String filePath = directory.getFilePath();
				// The result only matters if this screen was started for a result; this screen
				// also stays open underneath the thumbnail screen.
				setResult(RESULT_OK);
				SelectPhotoActivity.launch(this,filePath,mTag);
			}
		}
	}

	@Override
	public void onReadDirectorySuccess(Object obj) {
		hideProgress();
		
		// Unchecked cast: the task result must be a map from String to Directory.
		Map<String, Directory> map = (Map<String, Directory>) obj;
		// changeMap2List replaces mList with a new list, so a repeated success rebuilds the list
		// instead of appending to it.
		changeMap2List(map);
		if(mList != null){
			// Logs each directory's file count for debugging; nothing else depends on it.
			for(Directory direc:mList){
				Log.i(TAG, "--list.count="+direc.getFileCount());
			}
			
			mAdapter = new DirectoryListAdapter(this,mList);
			mListView.setAdapter(mAdapter);
		}
	}

	@Override
	public void onReadDirectoryFail(String failInfo) {
		
	}

	public void changeMap2List(Map<String, Directory> map){
		// The list order is whatever order the map iterates in, and a null map throws at entrySet.
		mList = new ArrayList<Directory>();
		Iterator<Map.Entry<String, Directory>> iter = map.entrySet().iterator(); 
		while (iter.hasNext()) {
		    Map.Entry<String, Directory> entry = iter.next(); 
		    mList.add(entry.getValue());
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(PhotoAlbumListActivity.class.getName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(PhotoAlbumListActivity.class.getName());
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The top-bar back image closes this screen.
		case R.id.topbar_leftbutton_image:
			finish();
			break;
		default:
			break;
		}
	}
}
