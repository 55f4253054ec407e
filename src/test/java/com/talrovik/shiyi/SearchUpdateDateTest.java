/*
 * Drives three screens under Robolectric. SearchActivity is filled from base data that was
 * downloaded once and then read back from the local database. VersionUpdateReceiver queues an APK
 * download with the shadowed DownloadManager and starts the installer only on the completion
 * broadcast for its own download. DatePickerActivity's default result is checked with and without
 * KEY_IS_RANGE.
 */
package com.talrovik.shiyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.talnoza.mobile.base.DatePickerActivity;
import com.talrovik.service.ServiceReplacement;
import com.talrovik.shiyi.authenticator.DownGoodsUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchUpdateDateTest {

	@Test
	@Config(qualifiers = "h800dp")
	public void searchOffersBaseDataAsCheckBoxesAndReturnsCheckedIds() throws Exception {
		ServiceReplacement service = TestSupport.startService();
		try {
			TestSupport.login();
			DownGoodsUtils.downloadBaseData();
		} finally {
			// The service is stopped before the activity is built, so the search screen has to
			// work from the stored data alone.
			service.stop();
		}
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ExpandableListView list = (ExpandableListView) search.findViewById(R.id.list);
		// Group 0 is already open, as the row list shows; opening group 1 and idling the main
		// looper lays out the category rows too.
		list.expandGroup(1);
		shadowOf(Looper.getMainLooper()).idle();
		// the two groups, each child a check box ("+")
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// CheckBox is a TextView, so one cast covers header rows and child rows.
			TextView row = (TextView) list.getChildAt(i);
			rows.add((row instanceof CheckBox ? "+" : "") + row.getText());
		}
		assertEquals("[商品品牌, +拓诺, +远行, 商品类别, +上衣, +裤装, +裙装, +配饰]", rows.toString());

		// Clicks brand row 1 once, row 2 twice so that it ends unchecked again, and the first and
		// third categories at rows 4 and 6.
		for (int row : new int[] { 1, 2, 2, 4, 6 }) {
			CheckBox box = (CheckBox) list.getChildAt(row);
			boolean was = box.isChecked();
			list.performItemClick(box, row, list.getItemIdAtPosition(row));
			assertEquals(!was, box.isChecked());
			// Index 2 of the compound drawables is the one at the end of the text, and it has to
			// follow the checked state on each click.
			assertEquals(box.isChecked() ? R.drawable.checkbox_checked : R.drawable.checkbox_unchecked,
					shadowOf(box.getCompoundDrawables()[2]).getCreatedFromResId());
		}
		search.onOptionsItemSelected(new RoboMenuItem(R.id.action_sure));
		assertTrue(search.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		JSONObject filter = new JSONObject(shadowOf(search).getResultIntent().getStringExtra(SearchActivity.SEARCH_VALUE));
		assertEquals("B01", filter.getString("Brand"));
		// Only brand B01 remains checked, and the two checked category ids are joined with ", ".
		assertEquals("1, 3", filter.getString("CategoryID"));
	}

	@Test
	public void updateDownloadQueuesApkAndInstallsItWhenDone() throws Exception {
		Context app = CuApp.me;
		// A loopback address; the shadow DownloadManager only records the request and fetches
		// nothing.
		VersionUpdateReceiver.DOWN_APK = "http://127.0.0.1/shiyi.apk";
		VersionUpdateReceiver.CheckNewVersion(Robolectric.setupActivity(Activity.class));
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());
		// CheckNewVersion keeps the download id under "install_file" in the default preferences,
		// which is how the request is found here.
		long id = PreferenceManager.getDefaultSharedPreferences(app).getLong("install_file", -1);
		DownloadManager.Request request = shadowOf(dm).getRequest(id);
		assertEquals(VersionUpdateReceiver.DOWN_APK, shadowOf(request).getUri().toString());
		// A progress dialog stays open while the download runs.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// A completion broadcast for another download id must be ignored, leaving the dialog open
		// and starting nothing.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
		shadowOf(Looper.getMainLooper()).idle();
		// Without a successful download, asking to install starts no activity.
		VersionUpdateReceiver.installDownloadedFile(app); // nothing downloaded yet
		assertNull(shadowOf(CuApp.me).getNextStartedActivity());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// the download lands; Robolectric's download cursor cannot be given a local file name and
		// reports a fixed text for it, which is what the receiver hands to the installer
		request.setDestinationUri(Uri.fromFile(new File(app.getCacheDir(), "shiyi.apk")));
		// Marks the queued request as done, so the cursor now reports a local file name.
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		Cursor cursor = dm.query(new DownloadManager.Query().setFilterById(id));
		cursor.moveToFirst();
		Uri apk = Uri.fromFile(new File(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME))));
		cursor.close();
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
		// The matching broadcast closes the dialog and starts the installer with the file reported
		// by the cursor.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Intent installer = shadowOf(CuApp.me).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(apk, installer.getData());
		// The id is still in the preferences, so installing again starts an equal intent.
		VersionUpdateReceiver.installDownloadedFile(app);
		assertTrue(installer.filterEquals(shadowOf(CuApp.me).getNextStartedActivity()));
	}

	private static List<Date> pick(Intent intent) {
		// Builds the picker with the given intent and clicks the second child of its root layout,
		// which must end it with RESULT_OK and the picked dates.
		DatePickerActivity picker = Robolectric.buildActivity(DatePickerActivity.class, intent).setup().get();
		ViewGroup layout = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		layout.getChildAt(1).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		return (List<Date>) shadowOf(picker).getResultIntent().getSerializableExtra(DatePickerActivity.PICK_UP_DATE_RESULT);
	}

	private static String day(Date date) {
		// Dates are compared by day only, so the time of day at which the test runs does not
		// matter.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
	}

	@Test
	public void datePickerDefaultsToLastSevenDaysOrToday() {
		Calendar first = Calendar.getInstance();
		// The default range holds seven days including today, so it starts six days back; if today
		// is the 10th, it runs from the 4th to the 10th.
		first.add(Calendar.DAY_OF_MONTH, -6);
		List<Date> range = pick(new Intent(CuApp.me, DatePickerActivity.class));
		assertEquals(7, range.size());
		assertEquals(day(first.getTime()), day(range.get(0)));
		assertEquals(day(new Date()), day(range.get(6)));

		// With KEY_IS_RANGE false, the result is a single date, today.
		List<Date> single = pick(new Intent(CuApp.me, DatePickerActivity.class).putExtra(DatePickerActivity.KEY_IS_RANGE, false));
		assertEquals(1, single.size());
		assertEquals(day(new Date()), day(single.get(0)));
	}
}
