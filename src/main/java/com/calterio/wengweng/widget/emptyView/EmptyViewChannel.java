/*
 * Shows four recommended destinations from a fixed built-in list as a tappable checklist and
 * subscribes the user to the ones left checked. The constructor fills the list first and then
 * builds the view, because filling the slots needs the list. setTextViewContent picks a random
 * start index, writes four consecutive entries into the four slots (name into a text view, id into
 * a matching field) and resets every slot to checked. Clicks flip per-slot 0/1 flags, and the
 * confirm button joins the checked ids with commas into one authorized HTTP request. This view
 * observes that request: success is passed to the AfterFocusListener, failure shows a toast.
 */
package com.calterio.wengweng.widget.emptyView;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fo.export.dataprovider.DataObserver;
import com.fo.export.dataprovider.DataTask;
import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.calterio.wengweng.R;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.common.authorize.CommonAuth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Acts as its own click listener for all six clickable views and as the request observer for the
 * subscription task it sends, so every callback lands on this one instance.
 */
public class EmptyViewChannel extends RelativeLayout implements View.OnClickListener, DataObserver.DataRequestObserver {

	/**
	 * Candidate pool built once in the constructor and never changed afterwards; its order matters
	 * because each refresh shows four neighbouring entries.
	 */
	private List<RecommendMdd> recommendMddList;

	private ImageView mChangeImageView;
	private View recommendItem01;
	private View recommendItem02;
	private View recommendItem03;
	private View recommendItem04;
	private ImageView ivRecommendItem01;
	private ImageView ivRecommendItem02;
	private ImageView ivRecommendItem03;
	private ImageView ivRecommendItem04;
	private TextView tvRecommendItem01;
	private TextView tvRecommendItem02;
	private TextView tvRecommendItem03;
	private TextView tvRecommendItem04;
	private Button btnConfirmChecked;

	/**
	 * Each slot's flag holds only 1 or 0: initRecommend sets 1 and onClick flips it with XOR.
	 * submitSubscribe sends a slot's id only when its flag is 1, and setItemState draws the check
	 * mark from it.
	 */
	private int isChecked01 = 1; // 0 未选中；1 选中
	private int isChecked02 = 1;
	private int isChecked03 = 1;
	private int isChecked04 = 1;
	
	/**
	 * Id of the entry currently shown in each slot, rewritten on every refresh by
	 * setTextViewContent; submitSubscribe reads these, never the text views.
	 */
	private String mddidChecked01 = "";
	private String mddidChecked02 = "";
	private String mddidChecked03 = "";
	private String mddidChecked04 = "";
	
	
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Optional callback run after a successful subscription; it may be null, which
	 * onRequestSuccess checks before calling it.
	 */
	private AfterFocusListener mListener;

	/**
	 * The list must exist before initView runs, since initView calls setTextViewContent, which
	 * takes the list size; reversing these calls would fail with a NullPointerException.
	 */
	public EmptyViewChannel(Context context, AfterFocusListener listener) {
		super(context);
		mContext = context;
		initRecommendMddList();
		setmListener(listener);
		initView();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		// Inflates the layout without a parent, then gives it explicit full-width, wrap-height
		// params before adding it to this RelativeLayout, so the params type is this class's
		// LayoutParams.
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = mInflater.inflate(R.layout.view_channel_fragment_empty, null);
		v.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mChangeImageView = (ImageView) v.findViewById(R.id.iv_change_recommend_mdd);
		recommendItem01 = v.findViewById(R.id.recommend_mdd_item01);
		recommendItem02 = v.findViewById(R.id.recommend_mdd_item02);
		recommendItem03 = v.findViewById(R.id.recommend_mdd_item03);
		recommendItem04 = v.findViewById(R.id.recommend_mdd_item04);
		tvRecommendItem01 = (TextView) v.findViewById(R.id.recommend_mdd_item_tv01);
		tvRecommendItem02 = (TextView) v.findViewById(R.id.recommend_mdd_item_tv02);
		tvRecommendItem03 = (TextView) v.findViewById(R.id.recommend_mdd_item_tv03);
		tvRecommendItem04 = (TextView) v.findViewById(R.id.recommend_mdd_item_tv04);
		ivRecommendItem01 = (ImageView) v.findViewById(R.id.recommend_mdd_item_check01);
		ivRecommendItem02 = (ImageView) v.findViewById(R.id.recommend_mdd_item_check02);
		ivRecommendItem03 = (ImageView) v.findViewById(R.id.recommend_mdd_item_check03);
		ivRecommendItem04 = (ImageView) v.findViewById(R.id.recommend_mdd_item_check04);
		btnConfirmChecked = (Button) v.findViewById(R.id.confirm_focus_checked);

		// All six listeners point at this instance; onClick tells them apart by view id, so any
		// new clickable view needs both a listener here and a case there.
		mChangeImageView.setOnClickListener(this);
		recommendItem01.setOnClickListener(this);
		recommendItem02.setOnClickListener(this);
		recommendItem03.setOnClickListener(this);
		recommendItem04.setOnClickListener(this);
		btnConfirmChecked.setOnClickListener(this);

		// Drawing the check marks before the first fill; setTextViewContent calls initRecommend
		// again at its end, so the slots start checked either way.
		initRecommend();
		setTextViewContent();
		// The inflated tree becomes this layout's only child, added last once every child view is
		// wired and filled.
		this.addView(v);
	}

	private void setTextViewContent() {
		// The first nextInt() value is overwritten at once; only the bounded draw is used. The
		// bounded draw gives a start index from 0 to size minus 1, and nextInt throws
		// IllegalArgumentException if the list is empty.
		Random rand = new Random();
		int randInt = rand.nextInt();
		randInt = rand.nextInt(this.recommendMddList.size());
		
		// Slots take four consecutive positions, and the modulo wraps past the end of the list.
		// With 252 entries and a start of 250, the slots show indices 250, 251, 0 and 1. A list
		// shorter than four entries would repeat entries across slots.
		this.tvRecommendItem01.setText(this.recommendMddList.get(randInt
				% this.recommendMddList.size()).getMddName());
		this.tvRecommendItem02.setText(this.recommendMddList
				.get((randInt + 1) % this.recommendMddList.size()).getMddName());
		this.tvRecommendItem03.setText(this.recommendMddList
				.get((randInt + 2) % this.recommendMddList.size()).getMddName());
		this.tvRecommendItem04.setText(this.recommendMddList
				.get((randInt + 3) % this.recommendMddList.size()).getMddName());
		
		// Ids are read with the same four indices as the names just above, so each slot's stored
		// id matches its visible name; changing one index expression without the other would
		// subscribe to a destination other than the one shown.
		this.mddidChecked01 = this.recommendMddList.get(randInt
				% this.recommendMddList.size()).getMddId();
		this.mddidChecked02 = this.recommendMddList
				.get((randInt + 1) % this.recommendMddList.size()).getMddId();
		this.mddidChecked03 = this.recommendMddList
				.get((randInt + 2) % this.recommendMddList.size()).getMddId();
		this.mddidChecked04 = this.recommendMddList
				.get((randInt + 3) % this.recommendMddList.size()).getMddId();
		// Each reshuffle marks all four new entries as checked again, dropping any unchecks made
		// on the entries shown before.
		initRecommend();
	}

	/**
	 * 初始化
	 */
	private void initRecommend() {
		// Sets all four flags to 1 and redraws every check mark. Both the first build and every
		// refresh through the change button go through here.
		isChecked01 = 1;
		isChecked02 = 1;
		isChecked03 = 1;
		isChecked04 = 1;
		setItemState(isChecked01, ivRecommendItem01);
		setItemState(isChecked02, ivRecommendItem02);
		setItemState(isChecked03, ivRecommendItem03);
		setItemState(isChecked04, ivRecommendItem04);
	}

	/**
	 * Plain accessor pair for the success callback. Replacing it after a request is sent still
	 * affects that request, since onRequestSuccess reads the field only when the response arrives.
	 */
	public AfterFocusListener getmListener() {
		return mListener;
	}

	public void setmListener(AfterFocusListener mListener) {
		this.mListener = mListener;
	}

	/**
	 * Case labels are resource id constants, so each click is routed by the id of the view that
	 * was tapped; ids not listed fall through to the empty default.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_change_recommend_mdd:
			setTextViewContent();
			break;
		case R.id.recommend_mdd_item01:
			// XOR with 1 flips 1 to 0 and 0 to 1, so repeated taps alternate. The check mark is
			// redrawn right away from the new value.
			isChecked01 ^= 1;
			setItemState(isChecked01, ivRecommendItem01);
			break;
		case R.id.recommend_mdd_item02:
			isChecked02 ^= 1;
			setItemState(isChecked02, ivRecommendItem02);
			break;
		case R.id.recommend_mdd_item03:
			isChecked03 ^= 1;
			setItemState(isChecked03, ivRecommendItem03);
			break;
		case R.id.recommend_mdd_item04:
			isChecked04 ^= 1;
			setItemState(isChecked04, ivRecommendItem04);
			break;
		// Only the confirm button sends anything; toggling a slot changes local state alone.
		case R.id.confirm_focus_checked:
			submitSubscribe();
			break;
		default:
			break;
		}
	}

	private void submitSubscribe() {
		// Builds a comma-separated id list in slot order 01 to 04. The first checked id is added
		// bare and later ones get a leading comma. For example, with slots 01 and 03 checked the
		// result is mddidChecked01 + "," + mddidChecked03.
		String mddids = "";
		if (this.isChecked01 == 1) {
			if (mddids.equals("")) {
				mddids += mddidChecked01;
			} else {
				mddids += ("," + mddidChecked01);
			}
		}
		if (this.isChecked02 == 1) {
			if (mddids.equals("")) {
				mddids += mddidChecked02;
			} else {
				mddids += ("," + mddidChecked02);
			}
		}
		
		if (this.isChecked03 == 1) {
			if (mddids.equals("")) {
				mddids += mddidChecked03;
			} else {
				mddids += ("," + mddidChecked03);
			}
		}
		if (this.isChecked04 == 1) {
			if (mddids.equals("")) {
				mddids += mddidChecked04;
			} else {
				mddids += ("," + mddidChecked04);
			}
		}
		// With no slot checked the string stays empty; no request is made and a short toast asks
		// the user to pick a destination.
		if (!TextUtils.isEmpty(mddids)) {
			HttpDataTask task = new HttpDataTask();
			// Request setup: the numeric method code, a fresh parameter map, the endpoint, the
			// category under "t" and the joined ids under "mddids".
			task.httpMethod = 1;
			task.params = new HashMap<>();
			task.requestUrl = "https://api.example/ww5/post.php";
			task.params.put("t", getRequestCategory());
			task.params.put("mddids", mddids);
			// Authorization is applied to the task after its parameters are set and before it is
			// handed to the provider, so whatever the auth step adds sees the final request.
			CommonAuth.auth(task);
			// The observer is registered against this task's index before the request is issued,
			// so callbacks for this task reach this view's onRequest methods.
			DataObserver.getInstance().addRequestObserver(this, task.index);
			WengApplication.getInstance().WengHttpProvider.request(task);
		}
		else {
			Toast.makeText(this.mContext, "亲，你还没有选择感兴趣的目的地呢！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 获取这块对应的资源请求类型
	 */
	private String getRequestCategory() {
		// Fixed category value sent as the "t" parameter of every subscription request from this
		// view.
		return "sub_mdd";
	}

	/**
	 * 设置状态方法
	 * 
	 * @param isChecked
	 *            选中状态
	 * @param iv
	 *            选中标记图片
	 */
	private void setItemState(final int isChecked, final ImageView iv) {
		// Flag 1 shows the check image; flag 0 hides it with INVISIBLE rather than GONE, so the
		// slot keeps its layout space and does not shift. Any other value leaves the image
		// unchanged.
		if (isChecked == 1) {
			iv.setVisibility(View.VISIBLE);
			iv.setImageResource(R.drawable.checkbox_checked);
		} else if (isChecked == 0) {
			iv.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Added, start and cancel callbacks are left empty; only success and failure have visible
	 * effects.
	 */
	@Override
	public void onRequestAdded(DataTask task) {
	}

	@Override
	public void onRequestStart(DataTask task) {
	}

	/**
	 * The response body is not read; any success simply notifies the listener, if one is set.
	 */
	@Override
	public void onRequestSuccess(DataTask task) {
		if (this.mListener != null) {
			this.mListener.doAfterFocus();
		}
		
	}

	/**
	 * Failure only shows a toast. The flags and ids stay as they were, so tapping confirm again
	 * resends the same selection.
	 */
	@Override
	public void onRequestFailed(DataTask task) {
		Toast.makeText(this.mContext, "亲，你的网络环境不给力啊！", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRequestCanceled(DataTask task) {
	}

	/**
	 * Inner, non-static class holding one id and display name pair; each instance keeps a
	 * reference to the enclosing view. Both fields can be changed through the setters.
	 */
	public class RecommendMdd {

		private String mddId;
		private String mddName;

		public RecommendMdd(final String mddId, final String mddName) {
			this.mddId = mddId;
			this.mddName = mddName;
		}

		public String getMddId() {
			return mddId;
		}

		public void setMddId(String mddId) {
			this.mddId = mddId;
		}

		public String getMddName() {
			return mddName;
		}

		public void setMddName(String mddName) {
			this.mddName = mddName;
		}

	}

	/**
	 * Builds the fixed 252-entry pool in a set order. setTextViewContent shows neighbouring
	 * entries together, so reordering, adding or removing entries changes which groups of four can
	 * appear.
	 */
	private void initRecommendMddList() {
		recommendMddList = new ArrayList<EmptyViewChannel.RecommendMdd>();
		recommendMddList.add(new RecommendMdd("10487", "大理"));
		recommendMddList.add(new RecommendMdd("10035", "成都"));
		recommendMddList.add(new RecommendMdd("10156", "杭州"));
		recommendMddList.add(new RecommendMdd("10442", "拉萨"));
		recommendMddList.add(new RecommendMdd("10807", "昆明"));
		recommendMddList.add(new RecommendMdd("10121", "泸沽湖"));
		recommendMddList.add(new RecommendMdd("10186", "丽江"));
		recommendMddList.add(new RecommendMdd("10207", "苏州"));
		recommendMddList.add(new RecommendMdd("10088", "广州"));
		recommendMddList.add(new RecommendMdd("10208", "重庆"));
		recommendMddList.add(new RecommendMdd("10030", "三亚"));
		recommendMddList.add(new RecommendMdd("10062", "美国"));
		recommendMddList.add(new RecommendMdd("10101", "马尔代夫"));
		recommendMddList.add(new RecommendMdd("10198", "深圳"));
		recommendMddList.add(new RecommendMdd("10799", "青海湖"));
		recommendMddList.add(new RecommendMdd("10068", "哈尔滨"));
		recommendMddList.add(new RecommendMdd("10684", "南京"));
		recommendMddList.add(new RecommendMdd("10320", "天津"));
		recommendMddList.add(new RecommendMdd("10061", "稻城"));
		recommendMddList.add(new RecommendMdd("10189", "香港"));
		recommendMddList.add(new RecommendMdd("10136", "九寨沟"));
		recommendMddList.add(new RecommendMdd("10482", "香格里拉"));
		recommendMddList.add(new RecommendMdd("11498", "福州"));
		recommendMddList.add(new RecommendMdd("11047", "普吉岛"));
		recommendMddList.add(new RecommendMdd("10140", "无锡"));
		recommendMddList.add(new RecommendMdd("10195", "西安"));
		recommendMddList.add(new RecommendMdd("10444", "青岛"));
		recommendMddList.add(new RecommendMdd("10132", "厦门"));
		recommendMddList.add(new RecommendMdd("10301", "大连"));
		recommendMddList.add(new RecommendMdd("10460", "巴厘岛"));
		recommendMddList.add(new RecommendMdd("19996", "亚庇"));
		recommendMddList.add(new RecommendMdd("10440", "黄山"));
		recommendMddList.add(new RecommendMdd("10754", "新加坡"));
		recommendMddList.add(new RecommendMdd("15284", "清迈"));
		recommendMddList.add(new RecommendMdd("10133", "武汉"));
		recommendMddList.add(new RecommendMdd("10045", "婺源"));
		recommendMddList.add(new RecommendMdd("11606", "山南"));
		recommendMddList.add(new RecommendMdd("10417", "纳木错"));
		recommendMddList.add(new RecommendMdd("11474", "日喀则"));
		recommendMddList.add(new RecommendMdd("15308", "暹粒"));
		recommendMddList.add(new RecommendMdd("10814", "林芝"));
		recommendMddList.add(new RecommendMdd("10095", "桂林"));
		recommendMddList.add(new RecommendMdd("10466", "长沙"));
		recommendMddList.add(new RecommendMdd("10308", "南宁"));
		recommendMddList.add(new RecommendMdd("11642", "阿坝"));
		recommendMddList.add(new RecommendMdd("10075", "沈阳"));
		recommendMddList.add(new RecommendMdd("27771", "屏东"));
		recommendMddList.add(new RecommendMdd("10177", "加拿大"));
		recommendMddList.add(new RecommendMdd("10180", "越南"));
		recommendMddList.add(new RecommendMdd("28411", "仙本那"));
		recommendMddList.add(new RecommendMdd("10510", "康定"));
		recommendMddList.add(new RecommendMdd("10218", "乌鲁木齐"));
		recommendMddList.add(new RecommendMdd("11681", "嘉兴"));
		recommendMddList.add(new RecommendMdd("10053", "土耳其"));
		recommendMddList.add(new RecommendMdd("10240", "敦煌"));
		recommendMddList.add(new RecommendMdd("10544", "新西兰"));
		recommendMddList.add(new RecommendMdd("10456", "额济纳旗"));
		recommendMddList.add(new RecommendMdd("12684", "台湾"));
		recommendMddList.add(new RecommendMdd("11471", "伊犁"));
		recommendMddList.add(new RecommendMdd("10737", "长滩岛"));
		recommendMddList.add(new RecommendMdd("10011", "色达"));
		recommendMddList.add(new RecommendMdd("11045", "曼谷"));
		recommendMddList.add(new RecommendMdd("15325", "花莲"));
		recommendMddList.add(new RecommendMdd("10774", "呼伦贝尔"));
		recommendMddList.add(new RecommendMdd("10202", "澳大利亚"));
		recommendMddList.add(new RecommendMdd("18400", "阿勒泰"));
		recommendMddList.add(new RecommendMdd("10453", "涠洲岛"));
		recommendMddList.add(new RecommendMdd("10478", "克什克腾旗"));
		recommendMddList.add(new RecommendMdd("14978", "黟县"));
		recommendMddList.add(new RecommendMdd("10432", "承德"));
		recommendMddList.add(new RecommendMdd("12522", "鼓浪屿"));
		recommendMddList.add(new RecommendMdd("10024", "凤凰"));
		recommendMddList.add(new RecommendMdd("12112", "雅安"));
		recommendMddList.add(new RecommendMdd("10856", "墨尔本"));
		recommendMddList.add(new RecommendMdd("10236", "甘孜"));
		recommendMddList.add(new RecommendMdd("10018", "束河"));
		recommendMddList.add(new RecommendMdd("10222", "东京"));
		recommendMddList.add(new RecommendMdd("11051", "兰卡威"));
		recommendMddList.add(new RecommendMdd("17988", "布尔津"));
		recommendMddList.add(new RecommendMdd("10122", "英国"));
		recommendMddList.add(new RecommendMdd("10573", "巴黎"));
		recommendMddList.add(new RecommendMdd("11124", "伦敦"));
		recommendMddList.add(new RecommendMdd("11761", "毛里求斯"));
		recommendMddList.add(new RecommendMdd("15139", "白山"));
		recommendMddList.add(new RecommendMdd("10763", "额尔古纳"));
		recommendMddList.add(new RecommendMdd("10651", "腾冲"));
		recommendMddList.add(new RecommendMdd("10855", "悉尼"));
		recommendMddList.add(new RecommendMdd("10097", "马来西亚"));
		recommendMddList.add(new RecommendMdd("12715", "德钦"));
		recommendMddList.add(new RecommendMdd("10169", "瑞士"));
		recommendMddList.add(new RecommendMdd("10206", "澳门"));
		recommendMddList.add(new RecommendMdd("10027", "阳朔"));
		recommendMddList.add(new RecommendMdd("11830", "石家庄"));
		recommendMddList.add(new RecommendMdd("10819", "台北"));
		recommendMddList.add(new RecommendMdd("10267", "张家界"));
		recommendMddList.add(new RecommendMdd("11415", "呼和浩特"));
		recommendMddList.add(new RecommendMdd("13394", "佛山"));
		recommendMddList.add(new RecommendMdd("13153", "门源"));
		recommendMddList.add(new RecommendMdd("11688", "温州"));
		recommendMddList.add(new RecommendMdd("10761", "布拉格"));
		recommendMddList.add(new RecommendMdd("54510", "延边"));
		recommendMddList.add(new RecommendMdd("12594", "南投"));
		recommendMddList.add(new RecommendMdd("11058", "斯里兰卡"));
		recommendMddList.add(new RecommendMdd("11779", "吉林市"));
		recommendMddList.add(new RecommendMdd("19603", "祁连"));
		recommendMddList.add(new RecommendMdd("10130", "首尔"));
		recommendMddList.add(new RecommendMdd("24356", "拜县"));
		recommendMddList.add(new RecommendMdd("10076", "甘南"));
		recommendMddList.add(new RecommendMdd("11340", "张掖"));
		recommendMddList.add(new RecommendMdd("11499", "秦皇岛"));
		recommendMddList.add(new RecommendMdd("10072", "长白山"));
		recommendMddList.add(new RecommendMdd("10143", "峨眉山"));
		recommendMddList.add(new RecommendMdd("10083", "泰国"));
		recommendMddList.add(new RecommendMdd("10176", "德国"));
		recommendMddList.add(new RecommendMdd("11049", "吉隆坡"));
		recommendMddList.add(new RecommendMdd("16114", "曼德勒"));
		recommendMddList.add(new RecommendMdd("10564", "若尔盖"));
		recommendMddList.add(new RecommendMdd("38413", "波密"));
		recommendMddList.add(new RecommendMdd("16359", "大叻"));
		recommendMddList.add(new RecommendMdd("11042", "京都"));
		recommendMddList.add(new RecommendMdd("12513", "柳州"));
		recommendMddList.add(new RecommendMdd("62069", "兴安盟"));
		recommendMddList.add(new RecommendMdd("10800", "西宁"));
		recommendMddList.add(new RecommendMdd("11700", "昌都"));
		recommendMddList.add(new RecommendMdd("11577", "阿拉善"));
		recommendMddList.add(new RecommendMdd("10256", "威海"));
		recommendMddList.add(new RecommendMdd("10171", "法国"));
		recommendMddList.add(new RecommendMdd("10080", "堪培拉"));
		recommendMddList.add(new RecommendMdd("10175", "奥地利"));
		recommendMddList.add(new RecommendMdd("10794", "郑州"));
		recommendMddList.add(new RecommendMdd("10073", "阿里"));
		recommendMddList.add(new RecommendMdd("10183", "日本"));
		recommendMddList.add(new RecommendMdd("10067", "菲律宾"));
		recommendMddList.add(new RecommendMdd("10778", "肇庆"));
		recommendMddList.add(new RecommendMdd("11065", "高雄"));
		recommendMddList.add(new RecommendMdd("16126", "博卡拉"));
		recommendMddList.add(new RecommendMdd("10102", "巴塞罗那"));
		recommendMddList.add(new RecommendMdd("10796", "北海"));
		recommendMddList.add(new RecommendMdd("11275", "加德满都"));
		recommendMddList.add(new RecommendMdd("10760", "沙巴"));
		recommendMddList.add(new RecommendMdd("16584", "古晋"));
		recommendMddList.add(new RecommendMdd("10891", "温哥华"));
		recommendMddList.add(new RecommendMdd("14202", "黄石"));
		recommendMddList.add(new RecommendMdd("11240", "太原"));
		recommendMddList.add(new RecommendMdd("10077", "塞班岛"));
		recommendMddList.add(new RecommendMdd("11083", "威尼斯"));
		recommendMddList.add(new RecommendMdd("10926", "洛杉矶"));
		recommendMddList.add(new RecommendMdd("11228", "伊斯坦布尔"));
		recommendMddList.add(new RecommendMdd("15349", "槟城"));
		recommendMddList.add(new RecommendMdd("15293", "酒泉"));
		recommendMddList.add(new RecommendMdd("10771", "银川"));
		recommendMddList.add(new RecommendMdd("11662", "那曲"));
		recommendMddList.add(new RecommendMdd("62079", "博尔塔拉"));
		recommendMddList.add(new RecommendMdd("10129", "宁波"));
		recommendMddList.add(new RecommendMdd("10746", "北海道"));
		recommendMddList.add(new RecommendMdd("10406", "吴哥窟"));
		recommendMddList.add(new RecommendMdd("10269", "珠海"));
		recommendMddList.add(new RecommendMdd("10381", "黔东南"));
		recommendMddList.add(new RecommendMdd("15462", "昌吉"));
		recommendMddList.add(new RecommendMdd("58541", "西归浦"));
		recommendMddList.add(new RecommendMdd("10930", "圣迭戈"));
		recommendMddList.add(new RecommendMdd("12475", "湛江"));
		recommendMddList.add(new RecommendMdd("22558", "白城"));
		recommendMddList.add(new RecommendMdd("10155", "绍兴"));
		recommendMddList.add(new RecommendMdd("13159", "龙胜"));
		recommendMddList.add(new RecommendMdd("14786", "蜈支洲岛"));
		recommendMddList.add(new RecommendMdd("11247", "长春"));
		recommendMddList.add(new RecommendMdd("16813", "海西"));
		recommendMddList.add(new RecommendMdd("18231", "巴音郭楞"));
		recommendMddList.add(new RecommendMdd("11109", "卢塞恩"));
		recommendMddList.add(new RecommendMdd("11246", "泉州"));
		recommendMddList.add(new RecommendMdd("13756", "淮安"));
		recommendMddList.add(new RecommendMdd("10575", "济南"));
		recommendMddList.add(new RecommendMdd("10069", "尼泊尔"));
		recommendMddList.add(new RecommendMdd("13567", "皮皮岛"));
		recommendMddList.add(new RecommendMdd("10063", "罗马"));
		recommendMddList.add(new RecommendMdd("16095", "圣托里尼"));
		recommendMddList.add(new RecommendMdd("10783", "兰州"));
		recommendMddList.add(new RecommendMdd("10513", "海口"));
		recommendMddList.add(new RecommendMdd("10804", "连云港"));
		recommendMddList.add(new RecommendMdd("13190", "鄂尔多斯"));
		recommendMddList.add(new RecommendMdd("10732", "喀纳斯"));
		recommendMddList.add(new RecommendMdd("18303", "景洪"));
		recommendMddList.add(new RecommendMdd("10808", "罗平"));
		recommendMddList.add(new RecommendMdd("10124", "丽水"));
		recommendMddList.add(new RecommendMdd("10946", "檀香山"));
		recommendMddList.add(new RecommendMdd("11053", "胡志明市"));
		recommendMddList.add(new RecommendMdd("11167", "萨尔茨堡"));
		recommendMddList.add(new RecommendMdd("10128", "扬州"));
		recommendMddList.add(new RecommendMdd("11729", "周庄"));
		recommendMddList.add(new RecommendMdd("11660", "元阳"));
		recommendMddList.add(new RecommendMdd("10434", "乌镇"));
		recommendMddList.add(new RecommendMdd("10923", "拉斯维加斯"));
		recommendMddList.add(new RecommendMdd("11087", "佛罗伦萨"));
		recommendMddList.add(new RecommendMdd("10928", "芝加哥"));
		recommendMddList.add(new RecommendMdd("16827", "塞舌尔"));
		recommendMddList.add(new RecommendMdd("17439", "马达加斯加"));
		recommendMddList.add(new RecommendMdd("12491", "霞浦"));
		recommendMddList.add(new RecommendMdd("11465", "三清山"));
		recommendMddList.add(new RecommendMdd("11243", "烟台"));
		recommendMddList.add(new RecommendMdd("10865", "奥克兰"));
		recommendMddList.add(new RecommendMdd("10579", "纽约"));
		recommendMddList.add(new RecommendMdd("10051", "意大利"));
		recommendMddList.add(new RecommendMdd("10765", "大阪"));
		recommendMddList.add(new RecommendMdd("10181", "印度尼西亚"));
		recommendMddList.add(new RecommendMdd("10742", "旧金山"));
		recommendMddList.add(new RecommendMdd("10929", "西雅图"));
		recommendMddList.add(new RecommendMdd("60308", "博洛尼亚"));
		recommendMddList.add(new RecommendMdd("10885", "皇后镇"));
		recommendMddList.add(new RecommendMdd("11239", "贵阳"));
		recommendMddList.add(new RecommendMdd("11558", "南通"));
		recommendMddList.add(new RecommendMdd("11273", "乐山"));
		recommendMddList.add(new RecommendMdd("10403", "丹巴"));
		recommendMddList.add(new RecommendMdd("11112", "因特拉肯"));
		recommendMddList.add(new RecommendMdd("11081", "慕尼黑"));
		recommendMddList.add(new RecommendMdd("12334", "东莞"));
		recommendMddList.add(new RecommendMdd("10589", "景德镇"));
		recommendMddList.add(new RecommendMdd("18974", "德阳"));
		recommendMddList.add(new RecommendMdd("10816", "泸定"));
		recommendMddList.add(new RecommendMdd("10469", "吐鲁番"));
		recommendMddList.add(new RecommendMdd("10184", "韩国"));
		recommendMddList.add(new RecommendMdd("15338", "圣彼得堡"));
		recommendMddList.add(new RecommendMdd("11155", "莫斯科"));
		recommendMddList.add(new RecommendMdd("11048", "马六甲"));
		recommendMddList.add(new RecommendMdd("10447", "梅州"));
		recommendMddList.add(new RecommendMdd("10584", "丹东"));
		recommendMddList.add(new RecommendMdd("10704", "锡林郭勒"));
		recommendMddList.add(new RecommendMdd("11533", "玉溪"));
		recommendMddList.add(new RecommendMdd("10806", "梅里雪山"));
		recommendMddList.add(new RecommendMdd("11252", "金华"));
		recommendMddList.add(new RecommendMdd("10514", "中山"));
		recommendMddList.add(new RecommendMdd("17860", "丰宁"));
		recommendMddList.add(new RecommendMdd("10094", "洛阳"));
		recommendMddList.add(new RecommendMdd("11709", "齐齐哈尔"));
		recommendMddList.add(new RecommendMdd("10490", "宜昌"));
		recommendMddList.add(new RecommendMdd("15017", "克拉玛依"));
		recommendMddList.add(new RecommendMdd("10455", "南非"));
		recommendMddList.add(new RecommendMdd("16102", "芽庄"));
		recommendMddList.add(new RecommendMdd("11214", "迪拜"));
		recommendMddList.add(new RecommendMdd("11100", "阿姆斯特丹"));
		recommendMddList.add(new RecommendMdd("15291", "清莱"));
		recommendMddList.add(new RecommendMdd("15439", "海德堡"));
		recommendMddList.add(new RecommendMdd("10039", "武夷山"));
		recommendMddList.add(new RecommendMdd("12938", "海南"));
		recommendMddList.add(new RecommendMdd("11735", "张家口"));
		recommendMddList.add(new RecommendMdd("21434", "垦丁"));
		recommendMddList.add(new RecommendMdd("15076", "临安"));
		recommendMddList.add(new RecommendMdd("11912", "湖州"));
		recommendMddList.add(new RecommendMdd("16104", "会安"));
		recommendMddList.add(new RecommendMdd("30164", "大洋路"));
		recommendMddList.add(new RecommendMdd("10857", "布里斯班"));
		recommendMddList.add(new RecommendMdd("11099", "荷兰"));
	}
	
	/**
	 * Callback run by onRequestSuccess once the subscription request succeeds; the host passes it
	 * to the constructor or sets it through setmListener.
	 */
	public interface AfterFocusListener {
		
		void doAfterFocus();
	}
}
