/*
 * A checkable text view that shows a date range as year/month/day text, starts out as the last
 * seven days ending now, and keeps the Date objects it was given so callers can read the range
 * back.
 */
package com.talnoza.mobile.uicomponent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 显示日期范围的TextView
 * 
 */
public class DateRangeTextView extends CheckedTextView {

	private SimpleDateFormat mSdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
	private Date mMinDate, mMaxDate;

	public DateRangeTextView(Context context) {
		this(context, null);
	}

	public DateRangeTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DateRangeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		Calendar calendar = Calendar.getInstance();
		mMaxDate = calendar.getTime();
		// Going back six days makes the default range cover seven calendar days, today included.
		calendar.add(Calendar.DATE, -6);
		mMinDate = calendar.getTime();
		setRange(mMinDate, mMaxDate);
	}

	public void setRange(Date min, Date max) {
		// Equal times are allowed, and a min later than max is rejected before any field or the
		// text changes.
		if (min.getTime() > max.getTime()) {
			throw new IllegalArgumentException("max date must not less than min date.");
		}
		mMinDate = min;
		mMaxDate = max;

		String minDate = mSdf.format(min);
		String maxDate = mSdf.format(max);
		// Compared after formatting, so two different times on the same day show as one date
		// rather than the same date twice.
		if (minDate.equals(maxDate)) {
			setText(maxDate);
		} else {
			setText(minDate + "~" + maxDate);
		}
	}

	public Date[] getRange() {
		return new Date[] { mMinDate, mMaxDate };
	}
}
