/*
 * A vertical layout with a row of equal-width tabs above an indicator line, kept in step with a
 * ViewPager. Tabs are built only once both a TabsAdapter and a pager are set, in either order, and
 * are rebuilt if either is set again. Each tab view comes from the adapter, and clicking it moves
 * the pager to that page. The indicator line and this view are both added to an observer that is
 * installed as the pager's page-change listener, and onPageSelected marks the matching tab as
 * selected.
 */
package com.talnoza.mobile.uicomponent.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.talrovik.shiyi.R;

import java.util.ArrayList;

public class IndicatorLineTabs extends LinearLayout implements ViewPager.OnPageChangeListener {

	private ViewPager mPager;
	private TabsAdapter<?> mAdapter;

	private ArrayList<View> mTabs = new ArrayList<View>();
	private LinearLayout mTabsContainer;
	private IndicatorLineView mIndicatorLine;

	/**
	 * These defaults are only used when the styled attributes below leave a value unset.
	 */
	private int mDividerColor = 0xFFFF6363;
	private int mDividerMarginTop = 12;
	private int mDividerMarginBottom = 21;

	private ViewPagerObserver mViewPagerObserver = new ViewPagerObserver();
	private int mLineHeight = 2;

	/** Drawable used as a divider between the different tabs */
	private Drawable mDividerDrawable;

	@SuppressWarnings("unused")
	private static final String TAG = "com.astuetz.viewpager.extensions";

	public IndicatorLineTabs(Context context) {
		this(context, null);
	}

	public IndicatorLineTabs(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IndicatorLineTabs(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ViewPagerExtensions, defStyle, 0);

		mDividerColor = typedArray.getColor(R.styleable.ViewPagerExtensions_dividerColor, mDividerColor);
		mDividerMarginTop = typedArray.getDimensionPixelSize(R.styleable.ViewPagerExtensions_dividerMarginTop,
				mDividerMarginTop);
		mDividerMarginBottom = typedArray.getDimensionPixelSize(R.styleable.ViewPagerExtensions_dividerMarginBottom,
				mDividerMarginBottom);
		mDividerDrawable = typedArray.getDrawable(R.styleable.ViewPagerExtensions_dividerDrawable);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mTabsContainer = new LinearLayout(context, attrs);
		mTabsContainer.setLayoutParams(params);
		mTabsContainer.setOrientation(HORIZONTAL);

		// 指示线高度默认2dp，可由属性覆盖
		mLineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mLineHeight,
				context.getResources().getDisplayMetrics());
		mLineHeight = typedArray.getDimensionPixelSize(R.styleable.ViewPagerExtensions_lineHeight,
				mLineHeight);

		mIndicatorLine = new IndicatorLineView(context, attrs);
		// The line takes the full width and exactly the computed height.
		LayoutParams paramsOfLine = new LayoutParams(LayoutParams.MATCH_PARENT, mLineHeight);
		mIndicatorLine.setLayoutParams(paramsOfLine);

		// Recycled only after the last attribute read above.
		typedArray.recycle();

		this.setOrientation(VERTICAL);

		// Adding order puts the tab row above the indicator line.
		this.addView(mTabsContainer);
		this.addView(mIndicatorLine);
	}

	public void setAdapter(TabsAdapter<?> adapter) {
		this.mAdapter = adapter;

		// Tabs need both pieces, so whichever setter runs second triggers the build.
		if (mPager != null && mAdapter != null)
			initTabs();
	}

	/**
	 * 绑定ViewPager
	 */
	public void setViewPager(ViewPager pager) {
		this.mPager = pager;

		mIndicatorLine.setViewPager(pager);

		mViewPagerObserver.addListener(mIndicatorLine);
		mViewPagerObserver.addListener(this);
		// This replaces any listener earlier set on the pager through this method, so page events
		// reach both the indicator line and this view only through the observer.
		this.mPager.setOnPageChangeListener(mViewPagerObserver);

		if (mPager != null && mAdapter != null)
			initTabs();
	}

	private void initTabs() {
		// Clearing first lets the build run again without duplicating tabs.
		mTabsContainer.removeAllViews();
		mTabs.clear();

		if (mAdapter != null) {
			// The tab count comes from the pager's own adapter, not from the TabsAdapter, so the
			// pager must already have an adapter here.
			for (int i = 0; i < mPager.getAdapter().getCount(); i++) {
				// A final copy of the loop index is captured by the click listener.
				final int index = i;

				View tab = mAdapter.getView(i);

				// Zero width with weight 1 splits the row equally among all tabs.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
				tab.setLayoutParams(params);

				mTabsContainer.addView(tab);
				mTabs.add(tab);

				tab.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mPager.setCurrentItem(index);
					}
				});
			}

			// Marks the tab for the page already showing, since no page-selected event fires for
			// it.
			selectTab(mPager.getCurrentItem());
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		 // Prints the scroll state name to standard output; states other than the three known ones
		 // print as their number.
		 String m = String.valueOf(state);
		 if (state == ViewPager.SCROLL_STATE_IDLE) {
             m = "SCROLL_STATE_IDLE";
         } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
        	 m = "SCROLL_STATE_DRAGGING";
         } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
        	 m = "SCROLL_STATE_SETTLING";
         }
		 System.out.println("xxxxxxxxxxxxxxxxx---"+m+"---xxxxxxxxxxxxxxxxxx");
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
	}

	/**
	 * Only children whose class equals the adapter's item class exactly are counted, and position
	 * indexes among those; e.g. with children of classes A, B, A and item class A, position 1
	 * selects the third child.
	 */
	private void selectTab(int position) {
		int pos = 0;
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			if (mAdapter.getItemClass().equals(mTabsContainer.getChildAt(i).getClass())) {
				mTabsContainer.getChildAt(i).setSelected(pos == position);
				pos++;
			}
		}
	}
}
