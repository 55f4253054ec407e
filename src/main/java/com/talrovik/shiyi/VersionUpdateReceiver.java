/*
 * Downloads an APK with DownloadManager and opens the package installer when the download
 * finishes. CheckNewVersion shows a cancelable progress dialog, queues DOWN_APK, and saves the
 * download id both in mReference and in preferences under INSTALL_FILE. onReceive only accepts
 * completion broadcasts whose id matches one of these, then dismisses the dialog, writes the local
 * file name under the same key and installs it. That key holds a long until the download completes
 * and a String afterwards, which is why the readers catch ClassCastException.
 */
package com.talrovik.shiyi;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.talnoza.mobile.util.AlertUtil;
import com.talnoza.mobile.util.ResUtil;

import java.io.File;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class VersionUpdateReceiver extends BroadcastReceiver {
	/**
	 * -1 means no download is queued. It is static so the dialog's cancel button and the receiver
	 * share it within one process.
	 */
	private static long mReference = -1;
	private static final String INSTALL_FILE = "install_file";

	@SuppressLint("NewApi")
	IntentFilter filter = new IntentFilter(
			DownloadManager.ACTION_DOWNLOAD_COMPLETE);
	/**
	 * Has to hold the download URL before CheckNewVersion runs, because startDownloadApk parses it
	 * as the request URI.
	 */
	public static String DOWN_APK = "";
	public static ProgressDialog dialog = null;

	@SuppressLint("NewApi")
	public static void CheckNewVersion(final Activity context) {
		dialog = AlertUtil.showProgressDialog(context,ResUtil.getString(R.string.downingfile), new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Cancelling removes the queued download if one was started, then closes the
				// dialog.
				if (mReference != -1) {
					DownloadManager dm = getDownloadManager(context);
					dm.remove(mReference);
				}

				dialog.dismiss();
			}			
		});
		long refer = startDownloadApk(CuApp.me);
		// Saved so the download can still be recognised when mReference is back to -1, such as in
		// a new process. commit writes it synchronously.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(INSTALL_FILE, refer).commit();
		setDownLoadFileReference(refer);
	}


	public static long startDownloadApk(Context context) {
		final DownloadManager dm = getDownloadManager(context);
		Uri uri = Uri.parse(VersionUpdateReceiver.DOWN_APK);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		long refer = dm.enqueue(request);
		return refer;
	}

	static DownloadManager getDownloadManager(Context context) {
		return (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	@SuppressLint("NewApi")
	private static void setDownLoadFileReference(long reference) {
		mReference = reference;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		long referenceId = intent.getLongExtra(
				DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		// Completion broadcasts come for every download, so ids that do not belong to this
		// download are ignored.
		if (!isOwnDownload(context, referenceId)) {
			return;
		}

		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
		DownloadManager.Query myDownloadQuery = new DownloadManager.Query();
		myDownloadQuery.setFilterById(referenceId);

		DownloadManager dm = getDownloadManager(context);
		Cursor myDownload = dm.query(myDownloadQuery);
		// The cursor is empty if the download was removed, for example by cancelling.
		if (myDownload.moveToFirst()) {
			int fileNameIdx = myDownload
					.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
			int fileUriIdx = myDownload
					.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
			String fileName = myDownload.getString(fileNameIdx);
			String fileUri = myDownload.getString(fileUriIdx);
			if (TextUtils.isEmpty(fileName)) {
				Log.d(getClass().getCanonicalName(), "未找到下载文件");
			} else {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putString(INSTALL_FILE,fileName).commit();
				installAPK(fileName, context);
			}
			Log.d(getClass().getCanonicalName(), fileName + " : " + fileUri);
		}
		myDownload.close();
	}

	private static boolean isOwnDownload(Context context, long referenceId) {
		// -1 is the getLongExtra default when the broadcast has no id.
		if (referenceId == -1) {
			return false;
		}
		if (referenceId == mReference) {
			return true;
		}
		try {
			// Once a download has completed, the key holds a file name String, so getLong throws
			// ClassCastException and the answer is false.
			return PreferenceManager.getDefaultSharedPreferences(context).getLong(INSTALL_FILE, -1) == referenceId;
		} catch (ClassCastException e) {
			return false;
		}
	}

	/**
	 * Installs the last completed download again, and does nothing when no file name has been
	 * saved.
	 */
	public static void installDownloadedFile(Context context) {
		String fileName;
		try {
			fileName = PreferenceManager.getDefaultSharedPreferences(context).getString(INSTALL_FILE, null);
		} catch (ClassCastException e) {
			// still the reference of a download that has not completed
			fileName = null;
		}
		if (fileName != null) {
			installAPK(fileName, context);
		}
	}
	private static void installAPK(String fileName, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is needed because the context may be a receiver or the application rather than
		// an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(fileName)),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
