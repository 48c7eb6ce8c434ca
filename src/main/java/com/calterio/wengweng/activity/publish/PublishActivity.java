/*
 * Lets the user finish a post held in the shared PublishSessionContext item: a photo, text with
 * topic, @-mention and expression helpers, a map pin, a place and a publish time, all read from
 * and written back to that one item. In new-post mode the publish button hands the item to
 * UploadQueue and opens MainActivity; in "edit_weng" mode it sends an update request, and the
 * server reply reaches onRequestSuccess, which passes the parsed post to the static
 * AfterEditListener. onResume redraws the photo, map and place row from the item each time the
 * screen comes to the front. Friends picked in AtFriendListActivity come back through a local
 * broadcast. The keyboard height is inferred from global layout passes so the input toolbar can
 * sit above the keyboard.
 */
package com.calterio.wengweng.activity.publish;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.fo.export.dataprovider.DataObserver;
import com.fo.export.dataprovider.DataTask;
import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.fo.export.util.DLog;
import com.fo.export.util.DensityUtil;
import com.calterio.uniloginsdk.util.ImageUtils;
import com.calterio.wengweng.R;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.activity.MainActivity;
import com.calterio.wengweng.activity.photoalbum.LocalImageItem;
import com.calterio.wengweng.api.GetUserLocationAPI;
import com.calterio.wengweng.base.BaseActivity;
import com.calterio.wengweng.base.PublishSessionContext;
import com.calterio.wengweng.common.authorize.CommonAuth;
import com.calterio.wengweng.common.upload.UploadQueue;
import com.calterio.wengweng.common.upload.UploadQueueItem;
import com.calterio.wengweng.expression.TextSpannableHelper;
import com.calterio.wengweng.model.explore.WengListModel;
import com.calterio.wengweng.model.publishWeng.PublishWengModel;
import com.calterio.wengweng.model.setting.SearchFriendListModel;
import com.calterio.wengweng.utils.ConfigUtility;
import com.calterio.wengweng.utils.UmengEventUtils;
import com.calterio.wengweng.utils.WengUtils;
import com.calterio.wengweng.widget.messageInput.PublishInputLayout;
import com.calterio.widget.map.callback.OnGAInfoWindowClickListener;
import com.calterio.widget.map.callback.OnGAMapLongClickListener;
import com.calterio.widget.map.callback.OnGAMarkerClickListener;
import com.calterio.widget.map.model.BaseMarker;
import com.calterio.widget.map.view.GAMapView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishActivity extends BaseActivity implements View.OnClickListener ,View.OnFocusChangeListener ,OnGAMarkerClickListener ,OnGAInfoWindowClickListener,DataObserver.DataRequestObserver{


	private PublishInputLayout mInputLayout;
	/**
	 * Shared loader; used only in edit mode, to show the photo at imageUrl.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private TextView tvCenterTitle;
	private TextView tvRightTitle;
	private ImageView leftBack;
	private ImageView ivSence , ivSleep , ivEat , ivShopping , ivMore;
	private TextView tvTitlePoi;
	private View imageSelectPoi ,textSelectPoi ; 
	private View chosePublishPoi;
	private ImageView ivChosePoi;
	private TextView tvChosePoi;
	private ImageView ivDeletePoi;
	private View coordinateView;
	private TextView tvCoordinateAdd;
	private TextView tvTimePublish;
	private ImageView ivShareWeibo,ivShareWechat;
	private GAMapView mMap;
	private ImageView ivPublishPhoto;
	private Bitmap mFilterBitmap = null;

	private EditText etPublishContent;
	public static final String INTENT_PARAM_IMAGE = "image";
	public final static String FROM_TAG = "from_tag";
	public final static String IMAGE_URL = "image_url";
	public final static String WENG_ID = "wengId";

	/**
	 * Last device position from the GetUserLocationAPI callback. Both stay 0.0 until it arrives,
	 * and refreshMap reads them only when the session item has no latitude.
	 */
	private double currentLat,currentLng;
	/**
	 * True until two layout passes have been measured: the first gives the hidden-keyboard height
	 * difference, the second the shown one.
	 */
	private boolean needMea = true;
	private int keyBoardHeightHidden = -1; // 隐藏输入法是布局高度
	private int keyBoardHeightShow = -1; // 显示输入法时的布局高度
	/**
	 * Status 2 is set by faceListener and keeps the toolbar visible through later layout passes;
	 * status 1 is set by inputMethodListener and status 0 by hideListener.
	 */
	private int keyBoardStatus = 0; // 键盘状态（0-默认隐藏、1-输入法弹出、2-表情弹出）

	/**
	 * Static, so it outlives any one screen and stays set until something replaces it.
	 * onRequestSuccess passes it the post parsed from a successful edit reply.
	 */
	public static AfterEditListener mAfterEditListener;
	public interface AfterEditListener{
		public void doAfterEdit(WengListModel.WengListModelItem wengItem);
	}

	/**
	 * Singleton whose publish item every part of this screen reads and writes; publishWeng cleans
	 * it after publishing or editing.
	 */
	private PublishSessionContext publishSessionContext;
	private String fromTag;
	private String imageUrl;
	/**
	 * Post id for the edit request; 0 when the intent carries no WENG_ID.
	 */
	private long mWengId;
	/**
	 * Publish time in milliseconds, shown in tvTimePublish and changed by the date and time
	 * dialog.
	 */
	private long currentTime;

	/**
	 * Hands the bitmap from launch to onCreate without putting it in the intent.
	 */
	private static Bitmap mOriginBmp = null;
	/**
	 * Photo chosen from the album; null when the screen was opened through the edit-mode launch.
	 */
	private LocalImageItem item;

	/**
	 * New-post entry. The previously handed-off bitmap is recycled before the new one is stored,
	 * so a bitmap passed in an earlier call must no longer be on screen anywhere. With a null
	 * localImageItem no extra is added, and onCreate reads a null item.
	 */
	public static void launch(Context context, LocalImageItem localImageItem, Bitmap originBmp)
{
		if (context == null)
			return;
		WengUtils.recycleBitmap(mOriginBmp);
		mOriginBmp = null;
		mOriginBmp = originBmp;
		Intent intent = new Intent(context, PublishActivity.class);
		Bundle extras = new Bundle();
		if(localImageItem!=null){
			extras.putParcelable(INTENT_PARAM_IMAGE, localImageItem);
		}
		intent.putExtras(extras);
		context.startActivity(intent);
	}
	/**
	 * Edit-mode entry: passing "edit_weng" as the tag switches initView, onResume and publishWeng
	 * to edit behaviour. mOriginBmp is left as it is.
	 */
	public static void launch(Context context, String purl, long wengid, String tag)
{
		if (context == null)
			return;
		Intent intent = new Intent(context, PublishActivity.class);
		intent.putExtra(IMAGE_URL, purl);
		intent.putExtra(FROM_TAG, tag);
		intent.putExtra(WENG_ID, wengid);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish);
		// mFilterBitmap is the same object as the static mOriginBmp, so recycling it in onDestroy
		// also recycles the bitmap the static still refers to. Only a finishing screen recycles it;
		// one destroyed to be recreated takes it up again here.
		mFilterBitmap = mOriginBmp;
		initCurrentPosition();
		// Must be assigned before initView, which reads the item's ptime and content.
		publishSessionContext = PublishSessionContext.getInstance();
		fromTag = getIntent().getStringExtra(FROM_TAG);
		imageUrl = getIntent().getStringExtra(IMAGE_URL);
		mWengId = getIntent().getLongExtra(WENG_ID, 0);
		item = getIntent().getParcelableExtra(
				INTENT_PARAM_IMAGE);
		initView();
		initMap(savedInstanceState);

		registeAtFriendActivityData();
		// Runs after initView so the tags come after any content loaded in edit mode. For example,
		// event "A" and water name "B" add "#A##B#".
		setWengwengDetail();
	}

	/**
	 * The position arrives through a callback. A value that fails to parse is only logged, and the
	 * previous coordinates are kept.
	 */
	private void initCurrentPosition() {
		GetUserLocationAPI api = new GetUserLocationAPI();
		api.setLocationListener(new GetUserLocationAPI.SetCoordinateListener() {
			@Override
			public void setCoordinate(String lat, String lng) {
				try {
					currentLat = Double.valueOf(lat);
					currentLng = Double.valueOf(lng);
				} catch (Exception e) {
					DLog.d("wenhao", "exception..." + e.getMessage());
				}
			}
		});
		api.getLocation();
	}
	private BroadcastReceiver mBroadcastReceiver;
	/**
	 * Listens for local broadcasts whose action is this class name, the same name clickAt gives
	 * AtFriendListActivity. Only intents whose fromActivity is AtFriendListActivity are handled.
	 * The receiver is unregistered in onDestroy.
	 */
	private void registeAtFriendActivityData() {
		mBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String from = intent.getStringExtra("fromActivity");
				if (AtFriendListActivity.class.getName().equals(from)) {
					ArrayList<SearchFriendListModel.SearchFriendItem> searchModelItemList = intent.getExtras()
							.getParcelableArrayList("modelItemList");

					doAtFriend(searchModelItemList);
				}
			}
		};
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
		lbm.registerReceiver(mBroadcastReceiver,
				new IntentFilter(PublishActivity.class.getName()));
	}

	private void initView() {
		leftBack = (ImageView) findViewById(R.id.topbar_leftbutton_image);
		leftBack.setImageResource(R.drawable.btn_back_selector);
		leftBack.setOnClickListener(this);

		tvCenterTitle = (TextView) findViewById(R.id.topbar_centertext);
		tvCenterTitle.setText("编辑嗡嗡");

		tvRightTitle = (TextView) findViewById(R.id.topbar_rightbutton_text);
		
		tvRightTitle.setOnClickListener(this);
		ivPublishPhoto = (ImageView) findViewById(R.id.iv_publish_photo);
		etPublishContent = (EditText) findViewById(R.id.publish_edit_input);
		etPublishContent.setOnFocusChangeListener(this);

		OnPoiselectListener poiListener = new OnPoiselectListener();
		ivSence = (ImageView) findViewById(R.id.iv_scene_poi);
		ivSence.setOnClickListener(poiListener);

		ivSleep = (ImageView) findViewById(R.id.iv_sleep_poi);
		ivSleep.setOnClickListener(poiListener);

		ivEat = (ImageView) findViewById(R.id.iv_eat_poi);
		ivEat.setOnClickListener(poiListener);

		ivShopping = (ImageView) findViewById(R.id.iv_shopping_poi);
		ivShopping.setOnClickListener(poiListener);

		ivMore = (ImageView) findViewById(R.id.iv_more_poi);
		ivMore.setOnClickListener(poiListener);

		tvTitlePoi = (TextView) findViewById(R.id.title_publish_poi);
		imageSelectPoi = findViewById(R.id.iv_publish_poi);
		textSelectPoi = findViewById(R.id.text_publish_poi);

		chosePublishPoi = findViewById(R.id.chose_publish_poi);
		ivChosePoi = (ImageView) findViewById(R.id.iv_chose_publish_poi);
		tvChosePoi = (TextView) findViewById(R.id.tv_chose_publish_poi);
		ivDeletePoi = (ImageView) findViewById(R.id.iv_delete__publish_poi);
		ivDeletePoi.setOnClickListener(this);

		coordinateView = findViewById(R.id.publish_coordinate_add);
		coordinateView.setOnClickListener(this);
		tvCoordinateAdd = (TextView) findViewById(R.id.tv_cooedinate_add);

		tvTimePublish = (TextView) findViewById(R.id.tv_time_publish);
		// A ptime of 0 means no time has been chosen yet, so the current time is used.
		if(publishSessionContext.getPublishItem().getPtime() != 0){
			currentTime = publishSessionContext.getPublishItem().getPtime();
		}else{
			currentTime = System.currentTimeMillis();
		}
		SimpleDateFormat formater = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		Date date = new Date(currentTime);
		tvTimePublish.setText(formater.format(date));
		tvTimePublish.setOnClickListener(this);

		ivShareWeibo = (ImageView) findViewById(R.id.publish_share_weibo);
		ivShareWeibo.setOnClickListener(this);

		ivShareWechat = (ImageView) findViewById(R.id.publish_share_wechat);
		ivShareWechat.setOnClickListener(this);

		mInputLayout = (PublishInputLayout) findViewById(R.id.publish_input_layout);
		mInputLayout.initView(etPublishContent, atFriendListener);
		mInputLayout.initFaceListener(faceListener);
		mInputLayout.initInputMethodListener(inputMethodListener);
		mInputLayout.initTopicListener(topicListener);
		mInputLayout.initHideListener(hideListener);

		// The "edit_weng" tag switches the screen to edit mode. Sharing is hidden, and the saved
		// content is loaded as it is stored, with expressions rendered over it.
		if (!TextUtils.isEmpty(fromTag) && fromTag.equals("edit_weng")) {
			tvRightTitle.setText("修改");
			ivShareWechat.setVisibility(View.GONE);
			ivShareWeibo.setVisibility(View.GONE);
			findViewById(R.id.tv_publish_share).setVisibility(View.GONE);
			if (!TextUtils.isEmpty(publishSessionContext.getPublishItem()
					.getWengContent())) {
				etPublishContent.setText(new TextSpannableHelper(this,
						publishSessionContext.getPublishItem()
								.getWengContent(), 1).getSpannable());
			}
		} else {
			tvRightTitle.setText("发布");
		}
	}

	private void initMap(Bundle savedInstanceState){
		mMap = (GAMapView) findViewById(R.id.publish_poi_map);
		// isAmap reads mMap, so the field has to be assigned on the line above first; the saved
		// state is forwarded so the map view can restore itself.
		mMap.onCreate(savedInstanceState, this, isAmap());
		mMap.setOnGAMapLongClickListener(longClickListener);
		mMap.setOnGAMarkerClickListener(this);
	}

	/**
	 * Picks the map backend passed to mMap.onCreate: true when the coordinates saved in
	 * ConfigUtility fall in the mainland region, or when the other provider reports it is
	 * unavailable.
	 */
	private boolean isAmap(){
		if( WengUtils.isMainland(ConfigUtility.getString("latitude"), ConfigUtility.getString("longitude"))
				|| !mMap.isGoogleAvailable()) return true;
		return false;
	}

	/**
	 * Prefills the text with the item's event and water names as #topic# tags.
	 */
	private void setWengwengDetail(){

		String wTag = publishSessionContext.getPublishItem().getWaterName();
		String eTag = publishSessionContext.getPublishItem().getEventName();

		String content = "";
		if (!TextUtils.isEmpty(eTag)) {
			content = "#" + eTag + "#";
		}
		if (!TextUtils.isEmpty(wTag)) {
			content += "#" + wTag + "#";
		}
		int selectionIndex = etPublishContent.getSelectionStart();

		Editable editable = etPublishContent.getEditableText();

		// Inserts at the cursor only when the cursor is strictly inside the text. A cursor at the
		// end, or a negative one, takes the append branch, which puts the tags at the end.
		if (selectionIndex >= 0 && selectionIndex < editable.length()) {
			editable.insert(selectionIndex, content);
		} else {
			editable.append(content);
		}
	}

	@Override
	protected void onResume()
{
		super.onResume();
		MobclickAgent.onPageStart(PublishActivity.class.getName());
		MobclickAgent.onResume(this);
		if (mMap != null) {
			mMap.onResume();
		}
		// Edit mode loads the photo from its URL. Otherwise it uses the handed-off bitmap, or
		// decodes item.mFilePath at 100dp when no bitmap was handed over.
		if (!TextUtils.isEmpty(fromTag) && fromTag.equals("edit_weng")) {
			imageLoader.displayImage(imageUrl, ivPublishPhoto,
					WengApplication.getInstance().wengImageOptions);
		} else {
			Bitmap b = null;
			if (mFilterBitmap != null) {
				b = mFilterBitmap;
			} else {
				b = ImageUtils
						.decodeRoundAdjustPhotoFile(item.mFilePath,
								DensityUtil
										.dip2px(100));
			}

			if (b != null) {
				ivPublishPhoto.setImageBitmap(b);
			}
		}
		// Redrawn on every resume, so place and coordinate changes made while the screen was in
		// the background show up here.
		refreshMap();
		refreshSelectPoi();
	}


	/**
	 * Pins the map at the item's coordinates, or at the device position when the item has none.
	 */
	private void refreshMap(){
		double lat = 0,lng =0;
		BaseMarker point = new BaseMarker();
		if(!TextUtils.isEmpty(publishSessionContext.getPublishItem().getLat())){
			lat = Double.valueOf(publishSessionContext.getPublishItem().getLat());
			lng = Double.valueOf(publishSessionContext.getPublishItem().getLng());
			// Stored coordinates exist, so the "add coordinate" prompt and its mask are hidden.
			tvCoordinateAdd.setVisibility(View.GONE);
			coordinateView.setBackgroundColor(getResources().getColor(R.color.transparent));
		}else{
			lat = currentLat;
			lng = currentLng;
			// The fallback is written back as text (for example "0.0" before any position
			// arrives). Later calls then find a non-empty latitude and take the first branch.
			publishSessionContext.getPublishItem().setLat(""+lat);
			publishSessionContext.getPublishItem().setLng(""+lng);
			tvCoordinateAdd.setVisibility(View.VISIBLE);
			coordinateView.setBackgroundColor(getResources().getColor(R.color.coordinate_mask));
		}
		point.setLatitude(lat);
		point.setLongitude(lng);
		point.setIcon(BitmapFactory.decodeResource(getResources(), R.drawable.guide_spin));
		// Clearing first keeps exactly one marker; 15 is passed as the marker's zoom argument.
		mMap.clear();
		mMap.addMarker(point, null, 15);
	}

	/**
	 * A non-empty place name hides the category pickers and shows the chosen row, with an icon
	 * picked from the item's type 0 to 6. Any other type keeps the icon that was there before. An
	 * empty name brings the pickers back.
	 */
	private void refreshSelectPoi(){
		String pioName =  publishSessionContext.getPublishItem().getPoiName();
		int type = publishSessionContext.getPublishItem().getmPoiType();
		if(!TextUtils.isEmpty(pioName)){
			tvTitlePoi.setVisibility(View.GONE);
			imageSelectPoi.setVisibility(View.GONE);
			textSelectPoi.setVisibility(View.GONE);
			chosePublishPoi.setVisibility(View.VISIBLE);
			tvChosePoi.setText(pioName);
			switch (type) {
			case 0:
				ivChosePoi.setImageResource(R.drawable.icon_poi_more);
				break;
			case 1:
				ivChosePoi.setImageResource(R.drawable.icon_poi_eat);
				break;
			case 2:
				ivChosePoi.setImageResource(R.drawable.icon_poi_sleep);
				break;
			case 3:
				ivChosePoi.setImageResource(R.drawable.icon_poi_scene);
				break;
			case 4:
				ivChosePoi.setImageResource(R.drawable.icon_poi_shopping);
				break;
			case 5:
				ivChosePoi.setImageResource(R.drawable.icon_poi_play);
				break;
			case 6: 
				ivChosePoi.setImageResource(R.drawable.icon_poi_traffic);
				break;
			default:
				break;
			}
		}else{
			tvTitlePoi.setVisibility(View.VISIBLE);
			imageSelectPoi.setVisibility(View.VISIBLE);
			textSelectPoi.setVisibility(View.VISIBLE);
			chosePublishPoi.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd(PublishActivity.class.getName());
		MobclickAgent.onPause(this);
		if (mMap != null) {
			mMap.onPause();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mMap != null) {
			mMap.onDestroy();
		}
		if (isFinishing() && mFilterBitmap != null && !mFilterBitmap.isRecycled()) {
			mFilterBitmap.recycle();
		}
		mFilterBitmap = null;
		// Pairs with registeAtFriendActivityData; without this line the receiver would keep this
		// destroyed screen alive.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_leftbutton_image:
			hideSoftKeyBoard();
			finish();
			break;
		case R.id.topbar_rightbutton_text:
			publishWeng();
			UmengEventUtils.clickPublishWeng(this);
			break;
		// Clearing sets the name to empty and the id to 0. refreshSelectPoi then shows the pickers
		// again, and an edit request sends poiid 0.
		case R.id.iv_delete__publish_poi:
			publishSessionContext.getPublishItem().setPoiName("");
			publishSessionContext.getPublishItem().setPoiId(0l);
			refreshSelectPoi();
			break;
		case R.id.publish_share_wechat:
			int isShareWechat = publishSessionContext.getPublishItem()
					.getWechatSync();
			// XOR with 1 flips the lowest bit: 0 becomes 1 (selected icon), 1 becomes 0. A stored
			// 2 would become 3 and show the unselected icon.
			isShareWechat = isShareWechat ^ 1;
			if (1 == isShareWechat) {
				ivShareWechat
						.setImageResource(R.drawable.publish_sync_weixin_selected);
			} else {
				ivShareWechat
						.setImageResource(R.drawable.publish_sync_weixin_unselected);
			}
			publishSessionContext.getPublishItem().setWechatSync(isShareWechat);
			break;
		case R.id.publish_share_weibo:
			int isShareWeibo = publishSessionContext.getPublishItem()
					.getSinaSync();
			isShareWeibo = isShareWeibo ^ 1;
			if (1 == isShareWeibo) {
				ivShareWeibo
						.setImageResource(R.drawable.publish_sync_sina_selected);
			} else {
				ivShareWeibo
						.setImageResource(R.drawable.publish_sync_sina_unselected);
			}
			publishSessionContext.getPublishItem().setSinaSync(isShareWeibo);
			break;
		// Opens a date and time dialog seeded from currentTime. Date.getYear counts from 1900,
		// hence the +1900 here and -1900 when reading back. Months are 0-based in both Date and
		// DatePicker, so they pass through unchanged.
		case R.id.tv_time_publish:
			Date currentDate = new Date(currentTime);
			final SimpleDateFormat formater = new SimpleDateFormat("yyyy年MM月dd日 HH:mm ");
			// Starts as the moment the dialog opened; the listener overwrites only year, month,
			// day, hour and minute, so seconds and milliseconds come from that moment.
			final Date choseDate = new Date();
			View viewDateTime = getLayoutInflater().inflate(
					R.layout.dialog_time_layout, null);
			final TimePicker mTimePicker = (TimePicker) viewDateTime
					.findViewById(R.id.time);
			mTimePicker.setIs24HourView(true); // 设置时间格式为24小时制。
			mTimePicker.setCurrentHour(currentDate.getHours());
			mTimePicker.setCurrentMinute(currentDate.getMinutes());
			final DatePicker mDatePicker = (DatePicker) viewDateTime
					.findViewById(R.id.date);
			mDatePicker.init(currentDate.getYear() + 1900,
					currentDate.getMonth(), currentDate.getDate(), null);

			new AlertDialog.Builder(this)
					.setView(viewDateTime)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									choseDate.setYear(mDatePicker.getYear()-1900);
									choseDate.setMonth(mDatePicker.getMonth());
									choseDate.setDate(mDatePicker.getDayOfMonth());
									choseDate.setHours(mTimePicker.getCurrentHour());
									choseDate.setMinutes(mTimePicker.getCurrentMinute());
									currentTime = choseDate.getTime();
									tvTimePublish.setText(formater.format(choseDate));
									// Stored in milliseconds; publishWeng divides by 1000 before
									// sending.
									publishSessionContext.getPublishItem().setPtime(currentTime);
								}
							}).setNegativeButton("取消", null).show();
			break;
		case R.id.publish_coordinate_add :
			SelectPoiActivity.launch(this);
			UmengEventUtils.clickLBS(this);
			break;
		default:
			break;
		}
	}

	/**
	 * Copies the text into the item and converts ptime to seconds. A ptime of 0 becomes
	 * currentTime / 1000; a non-zero one is divided in place, so 1,500,000 becomes 1500.
	 */
	private void publishWeng() {
		String content = etPublishContent.getText().toString();
		publishSessionContext.getPublishItem().setWengContent(content);
		if(publishSessionContext.getPublishItem().getPtime() == 0){
			publishSessionContext.getPublishItem().setPtime(currentTime / 1000L);
		}else{
			publishSessionContext.getPublishItem().setPtime(publishSessionContext.getPublishItem().getPtime() /1000L);
		}
		PublishWengModel model = new PublishWengModel();
		model.setParameter(publishSessionContext.getPublishItem());
		// Edit mode sends the update and finishes this screen. New-post mode queues the model and
		// starts MainActivity without finishing this screen.
		if (!TextUtils.isEmpty(fromTag) && fromTag.equals("edit_weng")) {
			doEditWeng();
			// Safe to clean here only because doEditWeng has already copied every field it needs
			// into the request params.
			publishSessionContext.clean();
			hideSoftKeyBoard();
			PublishActivity.this.finish();
		} else {
			UploadQueueItem queueItem = new UploadQueueItem(model);
			UploadQueue.getInstance().uploadItem(queueItem);
			UploadQueue.getInstance().addUploadQueueObserver(null);
			publishSessionContext.clean();
			Intent intent = new Intent(PublishActivity.this,
					MainActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Changes the window's soft-input mode only when it is still unspecified; it does not dismiss
	 * an open keyboard itself.
	 */
	private void hideSoftKeyBoard() {
		if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
	}

	/**
	 * 编辑嗡嗡
	 */
	private void doEditWeng() {
		// Builds the update request from the session item. The task index is registered with
		// DataObserver before the request is sent, so this screen's onRequest callbacks receive
		// the reply.
		HttpDataTask httpDataTask = new HttpDataTask();
		httpDataTask.canceler = this; // 设置取消标记对象为Context对象
		httpDataTask.httpMethod = 2;
		httpDataTask.params = new HashMap<String, String>();
		// 设置请求参数
		httpDataTask.params.put("t", "update_weng");
		httpDataTask.params.put("weng", publishSessionContext.getPublishItem()
				.getWengContent());
		httpDataTask.params.put("lng", publishSessionContext.getPublishItem()
				.getLng());
		httpDataTask.params.put("lat", publishSessionContext.getPublishItem()
				.getLat());
		httpDataTask.params.put("ptime", String.valueOf(
				publishSessionContext.getPublishItem().getPtime()));
		httpDataTask.params.put("wengid", mWengId + "");

		if (publishSessionContext.getPublishItem().getmAt() != null
				&& publishSessionContext.getPublishItem().getmAt().size() > 0) {
			// Joins uids with commas and drops the last one: ["12","34"] gives "12,34," and then
			// "12,34". The "at" key is left out when the list is null or empty.
			String at = "";
			for (String p : publishSessionContext.getPublishItem().getmAt()) {
				at += p + ",";
			}
			if (at.length() > 0) {
				at = at.substring(0, at.length() - 1);
			}
			httpDataTask.params.put("at", at);
		}
		httpDataTask.params.put("poiid", publishSessionContext.getPublishItem()
				.getPoiId() + "");

		httpDataTask.requestUrl = "https://m.example/ww5/post.php";
		httpDataTask.identify = "update_weng";
		// Called once all params are set and before the task is registered and sent.
		CommonAuth.auth(httpDataTask);
		DataObserver.getInstance().addRequestObserver(this,
				httpDataTask.index);
		WengApplication.getInstance().WengHttpUploadProvider
				.request(httpDataTask);
	}

	/**
	 * Gaining focus shows the toolbar, closes the expression panel and starts keyboard
	 * measurement. Losing focus hides the toolbar unless the expression panel is open.
	 */
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus) {
			mInputLayout.setVisibility(View.VISIBLE);
			mInputLayout.hideFace();
			measureKeyboardHeight();
		} else {
			if (!mInputLayout.faceIsVisible()) {
				mInputLayout.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Each layout pass computes the root height minus the visible frame height. For example, a
	 * root of 1920 with a visible frame of 1800 gives 120 (hidden); after the keyboard opens, a
	 * frame of 1100 gives 820 (shown).
	 */
	private void measureKeyboardHeight() {

		final RelativeLayout publishLayout = (RelativeLayout) findViewById(R.id.publish_layout);

		// OnGlobalLayoutListener获取键盘高度测量
		publishLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			public void onGlobalLayout() {
				Rect r = new Rect();
				View rootview = getWindow().getDecorView(); // 得到activity的Window中的View
				rootview.getWindowVisibleDisplayFrame(r);
				int screenHeight = rootview.getRootView().getHeight();
				int heightDifference = screenHeight - (r.bottom - r.top);

				// 判断软键盘的显示高度
				if (needMea) {
					// The first pass records the hidden difference and the next records the shown
					// one, after which measuring stops.
					if (keyBoardHeightHidden == -1 && keyBoardHeightShow == -1) {
						keyBoardHeightHidden = heightDifference;
					} else {
						keyBoardHeightShow = heightDifference;
						needMea = false;
					}

					if (keyBoardHeightShow > keyBoardHeightHidden) {
						// 当输入法弹出时，显示输入法上方的布局
						showInput();
					}
				}

				// Once measured, a smaller difference means the keyboard closed, so the toolbar
				// hides unless the expression panel (status 2) is open. An equal difference shows
				// the toolbar, and a larger one raises the stored shown height and moves the
				// toolbar.
				if (heightDifference < keyBoardHeightShow && keyBoardStatus != 2) {
					mInputLayout.setVisibility(View.GONE);
				} else if (heightDifference == keyBoardHeightShow) {
					mInputLayout.setVisibility(View.VISIBLE);
				}

				if (heightDifference > keyBoardHeightShow) {
					keyBoardHeightShow = heightDifference;
					showInput();
				}
			}
		});
	}
	/**
	 * Lifts the toolbar by the keyboard's height: 820 - 120 = 700 in the example above. Both
	 * values at -1 give 0.
	 */
	protected void showInput() {
		// 显示输入法上方的布局，调整键盘高度
		// 通过调整参数来模拟软键盘
		RelativeLayout.LayoutParams laParams = (RelativeLayout.LayoutParams) mInputLayout
				.getLayoutParams();
		laParams.setMargins(0, 0, 0, keyBoardHeightShow - keyBoardHeightHidden);
		mInputLayout.setLayoutParams(laParams);
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		// The map view needs each lifecycle call forwarded; this one and onLowMemory follow the
		// same pattern.
		super.onSaveInstanceState(bundle);
		if (mMap != null) {
			mMap.onSaveInstanceState(bundle);
		}
	}
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (mMap != null) {
			mMap.onLowMemory();
		}
	}

	/**
	 * A long press moves the single marker to the pressed point. The session item is not updated,
	 * so the next refreshMap puts the marker back at the item's coordinates.
	 */
	private OnGAMapLongClickListener longClickListener = new OnGAMapLongClickListener() {

		@Override
		public void onMapLongClick(BaseMarker point) {
			mMap.clear();
			point.setIcon(WengUtils.decodeResource(getResources(), R.drawable.guide_spin));
			mMap.addMarker(point, null, 15);
		}
	};

	/**
	 * Each category icon opens SearchPoiActivity with its own key; the "more" icon asks for
	 * "get_all".
	 */
	private class OnPoiselectListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.iv_scene_poi:
				SearchPoiActivity.launch(PublishActivity.this, "get_scene");
				break;
			case R.id.iv_sleep_poi:
				SearchPoiActivity.launch(PublishActivity.this, "get_sleep");
				break;
			case R.id.iv_eat_poi:
				SearchPoiActivity.launch(PublishActivity.this, "get_eat");
				break;
			case R.id.iv_shopping_poi:
				SearchPoiActivity.launch(PublishActivity.this, "get_shopping");
				break;
			case R.id.iv_more_poi:
				SearchPoiActivity.launch(PublishActivity.this, "get_all");
				break;

			default:
				break;
			}
		}

	}

	private PublishInputLayout.SelectAtFriendListener atFriendListener = new PublishInputLayout.SelectAtFriendListener(){

		@Override
		public void clickAt() {
			// Passes this class name so the picker's broadcast matches the filter registered in
			// registeAtFriendActivityData.
			AtFriendListActivity.launch(PublishActivity.this,PublishActivity.class.getName());
		}

	};

	private PublishInputLayout.SelectHideListener hideListener = new PublishInputLayout.SelectHideListener(){

		@Override
		public void clickHide() {
			// Clearing focus fires onFocusChange(false), which hides the toolbar unless the
			// expression panel is visible.
			etPublishContent.clearFocus();
			keyBoardStatus = 0;
			showInput();
		}
	};

	private PublishInputLayout.SelectFaceListener faceListener = new PublishInputLayout.SelectFaceListener(){

		@Override
		public void clickFace() {
			// A zero margin lets the expression panel sit at the bottom where the keyboard was;
			// status 2 stops later layout passes from hiding it.
			RelativeLayout.LayoutParams laParams = (RelativeLayout.LayoutParams) mInputLayout
					.getLayoutParams();
			laParams.setMargins(0, 0, 0, 0);
			mInputLayout.setLayoutParams(laParams);
			keyBoardStatus = 2;
		}
	};

	private PublishInputLayout.SelectInputMethodListener inputMethodListener = new PublishInputLayout.SelectInputMethodListener(){
		@Override
		public void clickInputMethod() {
			showInput();
			keyBoardStatus = 1;
		}
	};

	/**
	 * Inserts "##" at the cursor and places the cursor between the two marks (index + 2 - 1). With
	 * empty text the append branch runs, so the index becomes 0 and the cursor lands at 1.
	 */
	private PublishInputLayout.SelectTopicListener topicListener = new PublishInputLayout.SelectTopicListener() {

		@Override
		public void clickTopic() {
			String topic = "##";
			int selectionIndex = etPublishContent.getSelectionStart();
			Editable editable = etPublishContent.getEditableText();
			if (selectionIndex >= 0 && selectionIndex < editable.length()) {
				editable.insert(selectionIndex, topic);
			} else {
				selectionIndex = editable.length();
				editable.append(topic);
			}
			etPublishContent.setSelection(selectionIndex + topic.length() - 1);
		}
	};

	@Override
	public void onInfoWindowClick(BaseMarker marker) {

	}

	@Override
	public boolean onMarkerClick(BaseMarker marker) {
		return false;
	}

	protected void doAtFriend(ArrayList<SearchFriendListModel.SearchFriendItem> searchModelItemList) {
		SearchFriendListModel.SearchFriendItem item = null;

		for (int i = 0; i < searchModelItemList.size(); i++) {
			item = searchModelItemList.get(i);
			if (item.getIsMark() == 1) {
				String at = "@" + item.uname + "(" + item.uid + ") ";
				int selectionIndex = etPublishContent.getSelectionStart();
				Editable editable = etPublishContent.getEditableText();
				if (selectionIndex >= 0 && selectionIndex < editable.length()) {
					editable.insert(selectionIndex, at);
				} else {
					editable.append(at);
				}
				publishSessionContext.getPublishItem().getmAt()
						.add(item.uid + "");
			}
		}
	}
	@Override
	public void onRequestAdded(DataTask task) {

	}
	@Override
	public void onRequestStart(DataTask task) {

	}
	/**
	 * Decodes the reply bytes with the platform default charset and parses them as JSON. Status 1
	 * shows a success toast, parses data.weng into a new item and hands it to mAfterEditListener;
	 * the check on weng always passes, so an empty item is sent when the reply has no weng. Any
	 * other status shows the server's info text. Parse errors are only printed.
	 */
	@Override
	public void onRequestSuccess(DataTask task) {
		WengListModel.WengListModelItem weng = new WengListModel.WengListModelItem();
		HttpDataTask httpTask = (HttpDataTask) task;
		String result = new String(httpTask.data);
		try {
			JSONObject jsonObj = new JSONObject(result);
			if (jsonObj != null) {
				int status = jsonObj.optInt("status");
				String info = jsonObj.optString("info");
				if (status == 1) {
					Toast.makeText(PublishActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
					JSONObject data = jsonObj.optJSONObject("data");
					if (data != null) {
						JSONObject wengJson = data.optJSONObject("weng");
						if (wengJson != null) {
							weng.parseJson(wengJson);
						}
					}
					if (mAfterEditListener != null && weng != null) {
						mAfterEditListener.doAfterEdit(weng);
					}
				} else {
					Toast.makeText(PublishActivity.this, info, Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Failures and cancellations have no handling; nothing is shown to the user.
	 */
	@Override
	public void onRequestFailed(DataTask task) {
		
	}
	@Override
	public void onRequestCanceled(DataTask task) {

	}
}
