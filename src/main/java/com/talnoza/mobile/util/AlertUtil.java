/*
 * Static helpers for a short toast, an alert with one button, and progress dialogs that back can't
 * close.
 */
package com.talnoza.mobile.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.talrovik.shiyi.CuApp;

/**
 * 提示框、进度框、Toast的工具类
 */
public class AlertUtil {

	public static void showToast(String msg) {
		// Uses the application object CuApp.me as context, so no activity is needed, but
		// CuApp.onCreate must already have run.
		Toast.makeText(CuApp.me, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示只有“确定”按钮的提示框
	 */
	public static void showAlert(Context context, String title, String msg) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton("确定", null)
				.show();
	}

	/**
	 * 显示进度框，由调用者关闭
	 */
	public static ProgressDialog showProgressDialog(Context context, String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		// With cancelable off, back and outside touches don't close the dialog; the caller must
		// dismiss the returned dialog.
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

	/**
	 * 显示带“取消”按钮的进度框，点击取消时关闭进度框并调用listener，参数为取消按钮
	 */
	public static ProgressDialog showProgressDialog(Activity activity, String msg,
			final View.OnClickListener listener) {
		final ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(msg);
		dialog.setCancelable(false);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface d, int which) {
						// listener is called without a null check, so it must not be null;
						// dialog.getButton(which) gives the negative button as the View.
						listener.onClick(dialog.getButton(which));
					}
				});
		dialog.show();
		return dialog;
	}
}
