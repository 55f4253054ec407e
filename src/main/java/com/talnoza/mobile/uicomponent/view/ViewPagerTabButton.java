/*
 * Tab title, centred, whose text shows one color while the view is selected and grey otherwise.
 */
package com.talnoza.mobile.uicomponent.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 标签页的标题，选中时文字变色
 */
public class ViewPagerTabButton extends TextView {

	private static final int COLOR_SELECTED = 0xFFFF6363;
	private static final int COLOR_NORMAL = 0xFF666666;

	public ViewPagerTabButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		// A state list uses the first entry that matches, so the selected entry must come before
		// the empty set, which matches every state.
		setTextColor(new ColorStateList(
				new int[][] { new int[] { android.R.attr.state_selected }, new int[0] },
				new int[] { COLOR_SELECTED, COLOR_NORMAL }));
	}
}
