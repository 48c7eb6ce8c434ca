/*
 * Settings screen that loads its preferences from the wengweng_management_setting XML resource and
 * reports page start and end to the analytics agent on resume and pause.
 */
package com.calterio.wengweng.fragment;

import android.os.Bundle;
import android.support.v4.preference.PreferenceFragment;

import com.calterio.wengweng.R;
import com.umeng.analytics.MobclickAgent;

public class WengwengManagementFragment extends PreferenceFragment{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.wengweng_management_setting);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart (WengwengManagementFragment.class.getName()); 
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(WengwengManagementFragment.class.getName());
	}

}
