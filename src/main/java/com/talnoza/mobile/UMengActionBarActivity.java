package com.talnoza.mobile;

import android.support.v7.app.ActionBarActivity;

import com.umeng.analytics.MobclickAgent;

/**
 * Action-bar activity that reports its resume and pause to UMeng analytics.
 */
@SuppressWarnings("deprecation")
public class UMengActionBarActivity extends ActionBarActivity {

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
