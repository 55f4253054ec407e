/*
 * Passes each ViewPager page-change event on to every added listener, in the order they were
 * added, so several listeners can follow one pager through a single listener object.
 */
package com.talnoza.mobile.uicomponent.view;

import android.support.v4.view.ViewPager.OnPageChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 把ViewPager的页面变化事件转发给所有添加的监听器
 */
public class ViewPagerObserver implements OnPageChangeListener {

	private List<OnPageChangeListener> mListeners = new ArrayList<OnPageChangeListener>();

	public void addListener(OnPageChangeListener listener) {
		// No check for duplicates is made: a listener added twice is called twice for each event.
		mListeners.add(listener);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		for (OnPageChangeListener listener : mListeners) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		for (OnPageChangeListener listener : mListeners) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		for (OnPageChangeListener listener : mListeners) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
