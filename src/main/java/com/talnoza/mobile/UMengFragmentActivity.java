package com.talnoza.mobile;

/**
 * Base for activities hosting fragment pages, with the support action bar. It reports its resume
 * and pause to UMeng analytics as UMengActionBarActivity does; the pages report themselves with
 * onPageStart/onPageEnd.
 */
public class UMengFragmentActivity extends UMengActionBarActivity {
}
