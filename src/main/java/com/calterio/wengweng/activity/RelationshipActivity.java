/*
 * Shows one user's relationship list on a single screen. launch puts the list type and the user id
 * into the intent, and onCreate reads them back and uses the type to pick the title. On first
 * creation only, onCreate adds a SearchFriendDetailFragment, built from the same two values, into
 * the content container. The back image finishes the screen, and onResume and onPause report the
 * screen to MobclickAgent.
 */
package com.calterio.wengweng.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calterio.wengweng.R;
import com.calterio.wengweng.base.BaseFragmentActivity;
import com.calterio.wengweng.fragment.SearchFriendDetailFragment;
import com.calterio.wengweng.model.setting.SearchFriendListModel;
import com.umeng.analytics.MobclickAgent;

/**
 * Another user's fans ("get_fans") or the users he follows ("get_focus"): one
 * SearchFriendDetailFragment of that type for his uid; a row opens that user's profile.
 */
public class RelationshipActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * These are the intent extra keys. launch and onCreate must use the same names, or onCreate
	 * reads null for both values.
	 */
	private static final String TYPE = "type";
	private static final String NOW_UID = "nowuid";

	private ImageView ivLeftBack;
	private TextView tvCenterTitle;

	public static void launch(Context context, String type, String nowUid) {
		Intent intent = new Intent(context, RelationshipActivity.class);
		intent.putExtra(TYPE, type);
		intent.putExtra(NOW_UID, nowUid);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_relationship);
		String type = getIntent().getStringExtra(TYPE);
		String nowUid = getIntent().getStringExtra(NOW_UID);

		ivLeftBack = (ImageView) findViewById(R.id.topbar_leftbutton_image);
		ivLeftBack.setImageResource(R.drawable.btn_back_selector);
		ivLeftBack.setOnClickListener(this);
		tvCenterTitle = (TextView) findViewById(R.id.topbar_centertext);
		// Only an exact match with SearchFriendListModel.GET_FANS shows the fans title. A null
		// type, or any other value, shows the follow title.
		tvCenterTitle.setText(SearchFriendListModel.GET_FANS.equals(type) ? R.string.relationship_fans
				: R.string.relationship_focus);

		// After recreation the FragmentManager restores the fragment itself.
		if (savedInstanceState == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(R.id.content_relationship, SearchFriendDetailFragment.newInstance(type, nowUid));
			ft.commitAllowingStateLoss();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back image uses this listener, so any other id falls to default and does
		// nothing.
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
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
