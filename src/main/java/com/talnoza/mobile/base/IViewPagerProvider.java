/*
 * Lets fragments reach the ViewPager held by their hosting activity.
 */
package com.talnoza.mobile.base;

import android.support.v4.view.ViewPager;

public interface IViewPagerProvider {
	ViewPager getViewPager();
}
