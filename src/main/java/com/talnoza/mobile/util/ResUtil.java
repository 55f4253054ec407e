/*
 * Resource helpers; getString uses the application object CuApp.me, so CuApp must have been
 * created first.
 */
package com.talnoza.mobile.util;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.talrovik.shiyi.CuApp;

import java.util.Locale;

/**
 * 资源相关的工具类
 */
public class ResUtil {

	public static String getString(int resId) {
		return CuApp.me.getString(resId);
	}

	/**
	 * 设置TextView右边的图片，其他方向的图片不变
	 */
	public static void setDrawableRight(TextView textView, int drawableRes) {
		Drawable right = ContextCompat.getDrawable(textView.getContext(), drawableRes);
		// getCompoundDrawables returns left, top, right, bottom, so indices 0, 1 and 3 keep the
		// other three sides.
		Drawable[] drawables = textView.getCompoundDrawables();
		textView.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], right,
				drawables[3]);
	}

	/**
	 * 金额格式化：千分位，保留两位小数，如1,234.50
	 */
	public static String getFormatMoney(double money) {
		// Locale.US fixes the comma grouping and dot decimal whatever the device locale, so
		// 1234567.891 gives "1,234,567.89".
		return String.format(Locale.US, "%,.2f", money);
	}
}
