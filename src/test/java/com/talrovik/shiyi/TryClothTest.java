/*
 * Robolectric tests that drive MainActivity against the service replacement started for each test,
 * with the account logged in before each test. RecordingDevice records the UUID and the socket the
 * app asks for, so connect can write bytes into that socket the way a scanner would; scanned lines
 * then turn into BusTryCloth rows on the try-on page. Other tests cover the upload button and its
 * errors, the reply checks of InsertBillService and DownBizDataUtils, the page's wake lock, and
 * the once-a-day base-data refresh that the "base_data_update_date" preference controls. Most
 * tests call updatedToday first, so opening the main screen skips that refresh.
 */
package com.talrovik.shiyi;

import static com.talrovik.shiyi.TestSupport.login;
import static com.talrovik.shiyi.TestSupport.page;
import static com.talrovik.shiyi.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.talnoza.mobile.util.Util;
import com.talrovik.cuxiao.db.bean.CompGoods;
import com.talrovik.service.ServiceReplacement;
import com.talrovik.shiyi.authenticator.DownBizDataUtils;
import com.talrovik.shiyi.authenticator.DownGoodsUtils;
import com.talrovik.shiyi.authenticator.soap.InsertBillService;
import com.talrovik.shiyi.db.bean.BaseCategory;
import com.talrovik.shiyi.db.bean.BaseGoods;
import com.talrovik.shiyi.db.bean.BusTryCloth;
import com.talrovik.shiyi.db.bean.SysAssist;
import com.talrovik.shiyi.fragment.TryClothFragment;
import com.talrovik.shiyi.fragment.TryHistoryFragment;

import java.io.IOException;
import java.io.PipedOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Connecting the scanner, counting try-ons by scan, uploading them, the daily base-data update.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TryClothTest.RecordingDevice.class)
public class TryClothTest {

	/** Remembers the UUID the app asks for and the socket it gets. */
	@Implements(BluetoothDevice.class)
	public static class RecordingDevice extends ShadowBluetoothDevice {
		/**
		 * Static because Robolectric owns the shadow instances, so the test has no handle on the
		 * one that served the app. Volatile because connect polls sSocket in a loop while another
		 * thread may set it.
		 */
		static volatile UUID sUuid;
		static volatile BluetoothSocket sSocket;

		/**
		 * Records the request and then delegates to the shadow, so the socket returned is
		 * Robolectric's own, whose input stream connect later feeds.
		 */
		@Implementation
		@Override
		protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
			sUuid = uuid;
			sSocket = super.createRfcommSocketToServiceRecord(uuid);
			return sSocket;
		}
	}

	/**
	 * Replaced in openingPageFetchesChangedBaseDataOncePerDay, which stops the service and starts
	 * a new one; tearDown stops whichever instance is current.
	 */
	private ServiceReplacement mService;
	private Account mAccount;
	/**
	 * Read once when JUnit builds the test instance, in the same format the app writes into
	 * TryClothDate and into the update-date preference, as the assertions against it show.
	 */
	private final String mToday = Util.getCurrentDate();

	@Before
	public void setUp() throws Exception {
		// The service has to be listening before login, because login authenticates against it
		// over the network.
		mService = TestSupport.startService();
		mAccount = login();
	}

	@After
	public void tearDown() {
		mService.stop();
	}

	/** For tests not about the daily update: it counts as done today. */
	private void updatedToday() {
		// commit writes synchronously, so the date is stored before the activity checks it while
		// opening.
		PreferenceManager.getDefaultSharedPreferences(CuApp.me).edit()
				.putString("base_data_update_date", mToday).commit();
	}

	/**
	 * Stays null until an update completes, which the offline part of the daily-update test relies
	 * on.
	 */
	private static String updated() {
		return PreferenceManager.getDefaultSharedPreferences(CuApp.me).getString("base_data_update_date", null);
	}

	private static MainActivity open() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs the work that creation posted to the main looper, so the pages exist when callers
		// look them up.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static <T> Dao<T, Long> dao(Class<T> clazz) {
		return CuApp.me.getDatabaseHelper().getDao(clazz);
	}

	/** Pairs a scanner, picks it in the menu's dialog and returns what feeds its socket. */
	private static PipedOutputStream connect(MainActivity main) throws Exception {
		// The bonded device the chooser dialog must list; its name is also what the connect
		// callbacks report.
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(device).setName("Scanner");
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		// Cleared so that waitFor below sees the socket from this call, not one left over from an
		// earlier connect.
		RecordingDevice.sSocket = null;
		// The menu handler returns true once it has handled the item; it then shows the chooser
		// dialog fetched on the next line.
		assertTrue(main.onOptionsItemSelected(new RoboMenuItem(R.id.action_find_scanner)));
		ShadowAlertDialog chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Scanner", chooser.getItems()[0].toString());
		chooser.clickOnItem(0);
		// Polls until the app has both created and connected the socket; only then is the feeder
		// tied to the stream the app reads.
		waitFor(() -> RecordingDevice.sSocket != null && RecordingDevice.sSocket.isConnected());
		// Bytes written to the feeder show up on the socket's input stream, so each write acts as
		// a scan, and closing the feeder ends that stream.
		return shadowOf(RecordingDevice.sSocket).getInputStreamFeeder();
	}

	/** The list's rows (not its footer) as the adapter shows them. */
	private static String shown(ListView list) {
		String lines = "";
		// getCount minus 1 leaves out the footer, which is the last item; one goods row plus the
		// footer gives a count of 2 and a single pass.
		for (int i = 0; i < list.getCount() - 1; i++) {
			View v = list.getAdapter().getView(i, null, list);
			lines += ((TextView) v.findViewById(R.id.tv_goods_name)).getText() + " "
					+ ((TextView) v.findViewById(R.id.tv_count)).getText() + ";";
		}
		return lines;
	}

	/**
	 * Inserts a row directly, bypassing any scan, for store 11 and company 1, which match the
	 * account login() creates.
	 */
	private static BusTryCloth tryOn(String date, String goodsNo, int num) throws Exception {
		BusTryCloth row = new BusTryCloth();
		row.setOrgID(11);
		row.setCompanyID(1);
		row.setGoodsNo(goodsNo);
		row.setTryClothDate(date);
		row.setTryNum(num);
		dao(BusTryCloth.class).create(row);
		return row;
	}

	@Test
	public void menuConnectsPairedScannerOverSpp() throws Exception {
		updatedToday();
		final List<String> heard = new ArrayList<String>(); // callbacks come on the main thread
		CuApp.me.registerScannerCallback(new CuApp.ScannerCallback() {
			public void onBarcode(String barcode) { heard.add(barcode); }
			public void onDeviceName(String deviceName) { heard.add("name " + deviceName); }
			public void onDisconnect() { heard.add("disconnect"); }
			public void onConnected() { heard.add("connected"); }
			public void onConnecting() { heard.add("connecting"); }
		});
		PipedOutputStream scanner = connect(open());
		// This is the standard Serial Port Profile UUID, so the app is asking for a plain SPP
		// RFCOMM channel.
		assertEquals(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"), RecordingDevice.sUuid);

		// Closing the pipe ends the stream the app reads; the expected order puts the device name
		// after connected and the disconnect last.
		scanner.close();
		waitFor(() -> heard.contains("disconnect"));
		assertEquals("[connecting, connected, name Scanner, disconnect]", heard.toString());
	}

	@Test
	public void scansCountOneRowPerGoodsPerDayAndListIt() throws Exception {
		// Without this download the scanned barcode would not map to goods G1001.
		DownGoodsUtils.downloadBaseData();
		updatedToday();
		// An older row with 5 try-ons for the same goods, which today's scans must leave
		// unchanged.
		BusTryCloth earlier = tryOn("2024-03-01", "G1001", 5);
		MainActivity main = open();
		final ListView list = page(main, TryClothFragment.class).getView().findViewById(R.id.list);
		PipedOutputStream scanner = connect(main);

		// Ends with CRLF; the later write uses bare LF, so both line endings are handled.
		scanner.write("6901234500011\r\n".getBytes());
		scanner.flush();
		waitFor(() -> shown(list).equals("女式针织开衫 数量：1;"));
		BusTryCloth today = dao(BusTryCloth.class).queryBuilder().where().eq("TryClothDate", mToday)
				.queryForFirst();
		assertEquals("G1001", today.getGoodsNo());
		assertEquals(11, today.getOrgID());
		// Marks today's row as uploaded, so the rescan below can show that the upload time gets
		// cleared.
		today.setUploadtime(new Date());
		today.update();

		// an unknown barcode changes nothing; a rescan adds 1 to today's row only and clears its
		// upload time
		scanner.write("0000000000000\n6901234500011\n".getBytes());
		scanner.flush();
		waitFor(() -> shown(list).equals("女式针织开衫 数量：2;"));
		// Two rows in total, the earlier one and today's: the unknown barcode added none and the
		// rescan did not create a second row for today.
		assertEquals(2, dao(BusTryCloth.class).countOf());
		today = dao(BusTryCloth.class).queryForId(today.getClothID());
		assertEquals(2, today.getTryNum());
		assertNull(today.getUploadTime());
		assertEquals(5, dao(BusTryCloth.class).queryForId(earlier.getClothID()).getTryNum());
		scanner.close();
	}

	@Test
	public void tryOnPageHoldsOneWakeLockWhileItLives() throws Exception {
		updatedToday();
		ActivityController<MainActivity> opened = Robolectric.buildActivity(MainActivity.class).setup();
		TryClothFragment page = page(opened.get(), TryClothFragment.class);
		// The lock the page took when it was created by setup.
		PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
		assertTrue(first.isHeld());
		// the pager detaches a page it leaves and attaches it again, making its view anew
		opened.get().getSupportFragmentManager().beginTransaction().detach(page).commitNow();
		opened.get().getSupportFragmentManager().beginTransaction().attach(page).commitNow();
		// After detach and attach, the first lock is released and a new one is held, so at most
		// one lock is held at a time; destroying the activity releases the latest lock too.
		assertFalse(first.isHeld());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		opened.pause().stop().destroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void uploadButtonStoresTodaysTryOnsAndRefreshesHistory() throws Exception {
		updatedToday();
		tryOn("2024-03-01", "G1004", 1);
		MainActivity main = open();
		final ListView dates = page(main, TryHistoryFragment.class).getView().findViewById(R.id.lv_list);
		// Waits for the first load to finish before today's rows exist, so the later count of 3
		// can only come from the refresh after upload.
		waitFor(() -> dates.getAdapter().getCount() == 2); // the earlier date and the footer
		tryOn(mToday, "G1001", 3);
		tryOn(mToday, "G1002", 1);

		page(main, TryClothFragment.class).getView().findViewById(R.id.btn_upload_report).performClick();
		waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		// Exactly one bill of type tryCloth, whose detailJsons holds a JSON array with one object
		// per row.
		assertEquals(1, mService.bills().size());
		assertEquals("tryCloth", mService.bills().get(0).billType);
		JSONArray rows = new JSONArray(mService.bills().get(0).detailJsons);
		// Sorting the "GoodsNo x TryNum" strings makes the check independent of send order; the
		// earlier row G1004 must be missing, since only today's rows are sent.
		TreeSet<String> sent = new TreeSet<String>();
		for (int i = 0; i < rows.length(); i++) {
			sent.add(rows.getJSONObject(i).getString("GoodsNo") + "x" + rows.getJSONObject(i).getInt("TryNum"));
		}
		assertEquals("[G1001x3, G1002x1]", sent.toString());
		for (BusTryCloth row : dao(BusTryCloth.class).queryForEq("TryClothDate", mToday)) {
			assertNotNull(row.getUploadTime());
		}
		waitFor(() -> dates.getAdapter().getCount() == 3);
		// The date list's order is not fixed, so today may come first or second, ahead of the
		// footer.
		assertTrue(mToday.equals(dates.getItemAtPosition(0)) || mToday.equals(dates.getItemAtPosition(1)));
	}

	@Test
	public void uploadWithoutRowsOrWithServerCodeSaysWhy() throws Exception {
		updatedToday();
		MainActivity main = open();
		View upload = page(main, TryClothFragment.class).getView().findViewById(R.id.btn_upload_report);
		// With no try-on rows at all, the button only shows a toast and starts no upload.
		upload.performClick();
		waitFor(() -> "没有可上传的记录".equals(ShadowToast.getTextOfLatestToast()));

		// stored user data without the user name: the service answers -6
		BusTryCloth row = tryOn(mToday, "G1001", 1);
		AccountManager.get(CuApp.me).setUserData(mAccount, "userName", null);
		upload.performClick();
		// Waits until the progress dialog has been replaced by the error dialog, which carries the
		// message for the service's reply code.
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals("用户名为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A failed upload leaves the row without an upload time, and the service has stored no
		// bill.
		assertNull(dao(BusTryCloth.class).queryForId(row.getClothID()).getUploadTime());
		assertTrue(mService.bills().isEmpty());
	}

	@Test
	public void insertBillRepliesReadAsSuccessOrError() {
		// Each pair is a reply and the expected error message: no reply, non-numeric replies, zero
		// and the known negative codes; an unknown code such as -9 gets a message that includes
		// the number.
		String[][] cases = { { null, "服务端无应答" }, { "error", "服务器错误" }, { "0", "操作失败" },
				{ "-1", "单据类型为空" }, { "-2", "主表Json为空" }, { "-3", "用户信息(userInfo)为空" },
				{ "-4", "公司编号为空" }, { "-5", "用户编号为空" }, { "-6", "用户名为空" },
				{ "-9", "未知错误码-9" }, { "ok", "无法解析返回值ok" } };
		for (String[] c : cases) {
			InsertBillService.ResultParser parser = InsertBillService.ResultParser.parse(c[0]);
			assertFalse(c[0], parser.isOk());
			assertEquals(c[1], parser.getError());
		}
		// A positive number counts as success.
		assertTrue(InsertBillService.ResultParser.parse("12").isOk());
	}

	@Test
	public void openingPageFetchesChangedBaseDataOncePerDay() throws Exception {
		// tasks run at once, so each opening's update is over when the page is up
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		DownGoodsUtils.downloadBaseData(); // as the first login does
		// With the service stopped, the first opening's update fails with a toast and leaves the
		// date unset, so the next opening tries again.
		mService.stop();
		open();
		assertEquals("更新基础数据失败", ShadowToast.getTextOfLatestToast());
		assertNull(updated());

		mService = TestSupport.startService();
		// A local change to goods 1 that has no newer server row must survive, showing that the
		// update applies only the rows the server changed.
		BaseGoods local = dao(BaseGoods.class).queryForId(1L);
		local.setGoodsName("本地");
		local.update();
		JSONObject changed = mService.rows("downgoods").get(1); // G1002
		// putRow replaces goods 2's row with a new name and a later MODIFYTIME, so the next fetch
		// picks it up.
		mService.putRow("downgoods", changed.put("GOODSNAME", "新名字").put("MODIFYTIME", "2024-04-01 10:00:00"));
		// Category 5 is new, so the update has to insert it rather than only change existing rows.
		mService.putRow("downcategory", new JSONObject().put("CATEGORYID", 5).put("COMPANYID", 1)
				.put("CATEGORYNAME", "童装").put("MODIFYTIME", "2024-04-01 10:00:00"));
		mService.putRow("downbrand", mService.rows("downbrand").get(1).put("ASSISTNAME", "远行二")
				.put("MODIFYTIME", "2024-04-01 10:00:00"));
		// This opening succeeds: goods 2 gets its new name, goods 1 keeps its local name, category
		// 5 and the renamed brand 502 arrive, and today's date is stored.
		open();
		assertEquals("新名字", dao(BaseGoods.class).queryForId(2L).getGoodsName());
		assertEquals("本地", dao(BaseGoods.class).queryForId(1L).getGoodsName());
		assertEquals("童装", dao(BaseCategory.class).queryForId(5L).getCategoryName());
		assertEquals("远行二", dao(SysAssist.class).queryForId(502L).getAssistName());
		assertEquals(mToday, updated());

		// The server changes goods 2 again, but a second opening on the same day fetches nothing,
		// so the earlier name stays.
		mService.putRow("downgoods", changed.put("GOODSNAME", "再改").put("MODIFYTIME", "2024-04-02 10:00:00"));
		open();
		assertEquals("新名字", dao(BaseGoods.class).queryForId(2L).getGoodsName());
	}

	@Test
	public void downDataPagesAndTurnsCodesIntoErrors() throws Exception {
		// Rows 3 through 452 add 450 rows to the two already there, giving 452, which arrive in
		// pages of 200, 200 and 52.
		for (int i = 3; i <= 452; i++) {
			mService.putRow("downcompgoods", new JSONObject().put("COMPGOODSID", i).put("COMPANYID", 1)
					.put("COMPGOODSNO", "C" + i).put("MODIFYTIME", "2024-03-01 10:00:00"));
		}
		List<?> goods = DownBizDataUtils.downData(null, "DownCompGoods");
		assertEquals(452, goods.size()); // three pages of 200
		assertEquals("C452", ((CompGoods) goods.get(451)).getCompGoodsNo());
		// An unknown table name gives null rather than an exception.
		assertNull(DownBizDataUtils.downData(null, "nosuchtable"));

		// user data without the user name: the service answers -6
		AccountManager.get(CuApp.me).setUserData(mAccount, "userName", null);
		// A -6 reply surfaces as an IllegalAccessException that carries the message for that code.
		try {
			DownBizDataUtils.downData(null, "downsalesreportmain");
			fail();
		} catch (IllegalAccessException e) {
			assertEquals("用户名为空", e.getMessage());
		}
		// all codes and no reply (which the SOAP stand-in never gives) straight to the check
		Method check = DownBizDataUtils.class.getDeclaredMethod("errorInfo", String.class);
		// errorInfo is private, so it is called through reflection; it throws for the codes it
		// knows.
		check.setAccessible(true);
		String[] texts = { "服务端未应答", "操作类型为空", "客户端主键空", "用户信息为空", "公司编号为空", "用户编号为空", "用户名为空" };
		for (int i = 0; i <= 6; i++) {
			try {
				// Index 0 passes null (no reply) and indexes 1 to 6 pass "-1" to "-6"; reflection
				// wraps each thrown exception, so the message is read from its cause.
				check.invoke(null, i == 0 ? null : "-" + i);
				fail(texts[i]);
			} catch (InvocationTargetException e) {
				assertEquals(texts[i], e.getCause().getMessage());
			}
		}
		// -7 is not a code errorInfo handles, so the call returns without throwing.
		check.invoke(null, "-7");
	}
}
