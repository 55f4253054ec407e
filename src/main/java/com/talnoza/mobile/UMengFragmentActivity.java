package com.talnoza.mobile;

import android.support.v7.app.ActionBarActivity;

import com.umeng.analytics.MobclickAgent;

/**
 * Base for activities hosting fragment pages, with the support action bar. It reports its resume
 * and pause to UMeng analytics; the pages report themselves with onPageStart/onPageEnd.
 */
@SuppressWarnings("deprecation")
public class UMengFragmentActivity extends ActionBarActivity {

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
