/*
 * Draws a filled bar under the current page of a ViewPager, one page wide, that slides with the
 * pager. setViewPager gives the pager and its current page, and this view must also receive the
 * pager's page-change callbacks. onPageScrolled and onPageSelected set the position and offset
 * that onDraw reads, and onPageScrollStateChanged records whether a scroll is running.
 */
package com.talnoza.mobile.uicomponent.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.talrovik.shiyi.R;

/**
 * 当前页下方的指示线，宽度为总宽度除以页数，随页面滑动移动
 */
public class IndicatorLineView extends View implements ViewPager.OnPageChangeListener {

	private ViewPager mPager;
	private Paint mPaint = new Paint();
	private int mScrollState = ViewPager.SCROLL_STATE_IDLE;
	private int mPosition;
	private float mPositionOffset;

	public IndicatorLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The bar color comes from the lineColor attribute of ViewPagerExtensions, with the
		// built-in color used when the attribute isn't set.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ViewPagerExtensions);
		mPaint.setColor(typedArray.getColor(R.styleable.ViewPagerExtensions_lineColor, 0xFFFF6363));
		typedArray.recycle();
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		mPosition = pager.getCurrentItem();
		mPositionOffset = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn before setViewPager or while the adapter has no pages, which also keeps
		// the width below from dividing by zero.
		if (mPager == null) {
			return;
		}
		PagerAdapter adapter = mPager.getAdapter();
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		// With a width of 300 and 3 pages each slot is 100; at position 1 with offset 0.5 the left
		// edge is 150 and the bar spans 150 to 250.
		float width = (float) getWidth() / adapter.getCount();
		float left = (mPosition + mPositionOffset) * width;
		canvas.drawRect(left, 0, left + width, getHeight(), mPaint);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mPosition = position;
		mPositionOffset = positionOffset;
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		// 滑动过程中由onPageScrolled更新位置
		if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
			mPosition = position;
			mPositionOffset = 0;
			invalidate();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// onPageSelected reads this to decide whether it may jump the bar straight to the selected
		// page.
		mScrollState = state;
	}
}
