/*
 * Exercises the calls that other programs make: uploads and downloads through NetworkUtilities and
 * DownBizDataUtils against a running ServiceReplacement, the DBUtil helpers and LocalDBQueryHelper
 * over the ORMLite database, and the JSON conversion of beans in both directions. Before each
 * test, setUp starts the service and logs in, and tearDown stops the service. Each upload test
 * then reads what the service recorded, through bills() or baiduUsers(), and checks the id that
 * the upload call returned against it. The small helpers build CompGoods rows, store UpCompGoods
 * rows and parse timestamps, and the tests share them.
 */
package com.talrovik.shiyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.j256.ormlite.dao.Dao;
import com.talnoza.mobile.task.local.LocalDBQueryHelper;
import com.talrovik.cuxiao.db.bean.BaiduinSendInfo;
import com.talrovik.cuxiao.db.bean.BusinessSalesReport;
import com.talrovik.cuxiao.db.bean.BusinessSalesReportDetail;
import com.talrovik.cuxiao.db.bean.CompGoods;
import com.talrovik.cuxiao.db.bean.CompGoodsPhoto;
import com.talrovik.cuxiao.db.bean.UpCompGoods;
import com.talrovik.service.ServiceReplacement;
import com.talrovik.shiyi.authenticator.AccountUtils;
import com.talrovik.shiyi.authenticator.DownBizDataUtils;
import com.talrovik.shiyi.authenticator.NetworkUtilities;
import com.talrovik.shiyi.db.DBUtil;
import com.talrovik.shiyi.db.bean.BaseGoods;
import com.talrovik.shiyi.db.bean.JSonAbleTable;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The calls other programs make into the service and the local database. */
@RunWith(RobolectricTestRunner.class)
public class OtherProgramsTest {

	/**
	 * Holds the bills and users that the service received during the current test; the upload
	 * tests read entry 0 of these lists.
	 */
	private ServiceReplacement mService;

	@Before
	public void setUp() throws Exception {
		mService = TestSupport.startService();
		// The account created here is the one AccountUtils.getLastLoginedAccountInfo returns in
		// the upload tests, so user number "1001" and company "001" in the recorded user info come
		// from this login.
		TestSupport.login();
	}

	@After
	public void tearDown() {
		// Runs after every test, whether it passed or failed, so no service is left running into
		// the next test.
		mService.stop();
	}

	private static Date date(String text) throws Exception {
		// Uses the same text pattern as the bean fields, so a Date parsed here equals one the code
		// parses from identical text. The default time zone applies on both sides.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(text);
	}

	/**
	 * Leaves every other field at its default; a null name or modify time is allowed and is used
	 * where only the id matters.
	 */
	private static CompGoods compGoods(long id, String name, String modifyTime) {
		CompGoods goods = new CompGoods();
		goods.setCompGoodsID(id);
		goods.setGoodsName(name);
		goods.setModifyTime(modifyTime);
		return goods;
	}

	/** Stored, so that getJSONObject has the DAO it needs for the foreign field. */
	private static UpCompGoods upCompGoods(CompGoods goods) throws Exception {
		UpCompGoods up = new UpCompGoods();
		// The foreign field takes the whole CompGoods object, but the JSON carries only its id, as
		// the CompGoodsID asserts below show.
		up.setCompGoodsID(goods);
		CuApp.me.getDatabaseHelper().getDao(UpCompGoods.class).create(up);
		return up;
	}

	@Test
	public void uploadReportStoresSalesReportBill() throws Exception {
		BusinessSalesReport report = new BusinessSalesReport();
		report.setSalesReportNo("SR1");
		BusinessSalesReportDetail detail = new BusinessSalesReportDetail();
		detail.setSalesNum(3);
		// Sends one master with a single detail line; the call returns the server's bill id as
		// text.
		String id = NetworkUtilities.uploadReport(AccountUtils.getLastLoginedAccountInfo(), report,
				Arrays.asList(detail));

		// Only one upload happens in this test, so the first recorded bill is this one.
		ServiceReplacement.Bill bill = mService.bills().get(0);
		assertTrue(bill.id > 0);
		assertEquals(String.valueOf(bill.id), id);
		assertEquals("upsalesreport", bill.billType);
		JSONObject master = new JSONObject(bill.masterJson);
		assertEquals("SR1", master.getString("SalesReportNo"));
		// The ClientID already exists on the new bean and is sent unchanged in the master JSON.
		assertEquals(report.getClientID(), master.getString("ClientID"));
		assertEquals(3, new JSONArray(bill.detailJsons).getJSONObject(0).getInt("SalesNum"));
		assertEquals("1001", new JSONObject(bill.userInfo).getString("FUserNo"));
	}

	@Test
	public void upCompGoodsInfoSendsGoodsAsDetailAndPhotosAsOther() throws Exception {
		CompGoods goods = compGoods(7, "竞品", null);
		CuApp.me.getDatabaseHelper().getDao(CompGoods.class).create(goods);
		UpCompGoods up = upCompGoods(goods);
		CompGoodsPhoto photo = new CompGoodsPhoto();
		// The photo refers to the UpCompGoods by its ClientID, and the asserts show that it
		// travels in the bill's other field.
		photo.setGoodsDetailClientID(up.getClientID());
		photo.setPhotoPath("p1.jpg");
		CuApp.me.getDatabaseHelper().getDao(CompGoodsPhoto.class).create(photo);

		String id = NetworkUtilities.upCompGoodsInfo(AccountUtils.getLastLoginedAccountInfo(), up);

		ServiceReplacement.Bill bill = mService.bills().get(0);
		assertEquals(String.valueOf(bill.id), id);
		assertEquals("upcompgoods", bill.billType);
		// Competitor goods have no master, so the master is an empty string rather than null; the
		// goods go as the first detail.
		assertEquals("", bill.masterJson);
		JSONObject sent = new JSONArray(bill.detailJsons).getJSONObject(0);
		assertEquals(up.getClientID(), sent.getString("ClientID"));
		// The foreign CompGoods is flattened to its id, 7.
		assertEquals(7, sent.getLong("CompGoodsID"));
		assertEquals("p1.jpg", new JSONArray(bill.other).getJSONObject(0).getString("PhotoPath"));
	}

	@Test
	public void upBaiduUserStoresTheRegistration() throws Exception {
		BaiduinSendInfo info = new BaiduinSendInfo();
		info.setChannelID("ch-1");
		String id = NetworkUtilities.upBaiduUser(AccountUtils.getLastLoginedAccountInfo(), info);

		ServiceReplacement.BaiduUser user = mService.baiduUsers().get(0);
		assertEquals(String.valueOf(user.id), id);
		assertEquals("ch-1", new JSONObject(user.baiduJson).getString("ChannelID"));
		// The recorded user info holds the logged-in company number, not only the user.
		assertEquals("001", new JSONObject(user.userInfo).getString("FCompanyNo"));
	}

	@Test
	public void updateVersionAnswersCompanyVersionOrUnknownCompany() throws Exception {
		// A known company gets a JSON object with its version under VERNO.
		assertEquals("1.1", new JSONObject(NetworkUtilities.updateVersion("001", "1.0", null))
				.getString("VERNO"));
		// An unknown company gets the bare text "4", which is not JSON, so a caller has to check
		// the answer before parsing it.
		assertEquals("4", NetworkUtilities.updateVersion("999", "1.0", null));
	}

	@Test
	public void downDataReturnsSalesReportBeans() throws Exception {
		@SuppressWarnings("unchecked")
		List<BusinessSalesReport> list = (List<BusinessSalesReport>) DownBizDataUtils.downData("",
				"downsalesreportmain");
		assertEquals(2, list.size());
		BusinessSalesReport first = list.get(0);
		assertEquals("SR20240301001", first.getSalesReportNo());
		// The state from the server is turned into the enum, and the approver date text is parsed
		// into a Date.
		assertEquals(BusinessSalesReport.BillStateEnum.stateChecked, first.getBillState());
		assertEquals(date("2024-03-02 09:00:00"), first.getApproverDate());
	}

	@Test
	public void dbUtilCreatesOrUpdatesAndReadsColumnMax() throws Exception {
		Dao<CompGoods, Long> dao = CuApp.me.getDatabaseHelper().getDao(CompGoods.class);
		// Both rows are new, so both are created and the count is 2.
		assertEquals(2, DBUtil.insertDataToDB(list(compGoods(1, "a", "2024-01"), compGoods(2, "b", "2024-03")),
				CompGoods.class));
		// Row 2 already exists and is updated, row 3 is created; the count is still 2, covering
		// updated and created rows alike, and the table ends with three rows.
		assertEquals(2, DBUtil.insertDataToDB(list(compGoods(2, "b2", "2024-02"), compGoods(3, "c", "2024-01")),
				CompGoods.class));
		assertEquals(3, dao.countOf());
		assertEquals("b2", dao.queryForId(2L).getGoodsName());
		// The maximum is taken over current values only: row 2's first modify time was
		// overwritten, so the updated value of row 2 is the maximum.
		assertEquals("2024-02", DBUtil.getColumnMaxValue(CompGoods.class, CompGoods.C_MODIFYTIME));
		// An empty table gives null, not an exception.
		assertNull(DBUtil.getColumnMaxValue(BaseGoods.class, "ModifyTime"));
		// Existence is decided by id alone, since the probe rows carry no name or time.
		assertTrue(DBUtil.existInDB(CompGoods.class, compGoods(3, null, null)));
		assertFalse(DBUtil.existInDB(CompGoods.class, compGoods(9, null, null)));
	}

	private static ArrayList<CompGoods> list(CompGoods... goods) {
		return new ArrayList<CompGoods>(Arrays.asList(goods));
	}

	/**
	 * Passes the value through so that it can be used inside got.add, after asserting the callback
	 * runs on the main looper.
	 */
	private static Object onMain(Object result) {
		assertSame(Looper.getMainLooper(), Looper.myLooper());
		return result;
	}

	@Test
	public void localQueriesHandRowsToProcessorOnMainThread() throws Exception {
		Dao<CompGoods, Long> dao = CuApp.me.getDatabaseHelper().getDao(CompGoods.class);
		dao.create(compGoods(1, "a", null));
		dao.create(compGoods(2, "b", null));
		final List<Object> got = new ArrayList<Object>();
		LocalDBQueryHelper.queryByWhere(CompGoods.class, r -> got.add("cancelled"),
				dao.queryBuilder().where().isNotNull(CompGoods.C_GOODSNAME)).cancel();
		// The where clause matches only row "b", so the processor sees one row and adds "1" + "b"
		// = "1b".
		LocalDBQueryHelper.queryByWhere(CompGoods.class, r -> got.add(onMain(r.size() + r.get(0).getGoodsName())),
				dao.queryBuilder().where().eq(CompGoods.C_GOODSNAME, "b"));
		LocalDBQueryHelper.queryRaw(CompGoods.class, (List<String> r) -> got.add(onMain(r)),
				"select GoodsName from T_Base_CompGoods where CompGoodsID >= ? order by CompGoodsID",
				(names, values) -> values[0], "1");
		// The queries run off the main thread; waiting for two entries covers both answering
		// queries, and the expected list below also fixes their order.
		TestSupport.waitFor(() -> got.size() == 2);
		assertEquals(Arrays.asList("1b", Arrays.asList("a", "b")), got);
	}

	@Test
	public void jsonOfBeansAndBeansOfJson() throws Exception {
		BusinessSalesReport report = new BusinessSalesReport();
		report.setApproverDate(date("2024-03-02 09:00:00"));
		CuApp.me.getDatabaseHelper().getDao(BusinessSalesReport.class).create(report);
		// The bean is stored first, and its JSON is built from the stored row.
		JSONObject json = report.getJSONObject();
		// The approver date goes out under the key ApproveDate as a java.sql.Timestamp, not as a
		// Date.
		assertEquals(new Timestamp(date("2024-03-02 09:00:00").getTime()), json.get("ApproveDate"));
		// A field left null is left out of the JSON rather than written as null.
		assertFalse(json.has("Note"));
		CompGoods goods = compGoods(7, null, null);
		CuApp.me.getDatabaseHelper().getDao(CompGoods.class).create(goods);
		assertEquals(7L, upCompGoods(goods).getJSONObject().get("CompGoodsID"));

		// Turning the JSON back into a bean keeps the ClientID and the date.
		BusinessSalesReport back = JSonAbleTable.fill(json, BusinessSalesReport.class);
		assertEquals(report.getClientID(), back.getClientID());
		assertEquals(date("2024-03-02 09:00:00"), back.getApproverDate());

		// Keys are matched to fields regardless of case; JSONObject.NULL gives a null field, and a
		// key with no matching field does not fail the fill.
		report = JSonAbleTable.fill(new JSONObject().put("SALESREPORTNO", "SR9").put("StoreName", "x")
				.put("STORENO", JSONObject.NULL).put("FNUN1", JSONObject.NULL)
				.put("APPROVEDATE", "2024-03-02 09:00:00").put("STATE", 0), BusinessSalesReport.class);
		assertEquals("SR9", report.getSalesReportNo());
		assertEquals("x", report.getStoreName());
		assertNull(report.getStoreNo());
		assertEquals(date("2024-03-02 09:00:00"), report.getApproverDate());
		// STATE 0 means disabled; with no ClientID in the JSON, a new 36-character one is
		// generated.
		assertFalse(report.isEnabled());
		assertEquals(36, report.getClientID().length());
		// A date in another pattern leaves the field null instead of throwing.
		assertNull(JSonAbleTable.fill(new JSONObject().put("APPROVEDATE", "2024/03/02"),
				BusinessSalesReport.class).getApproverDate());
		assertTrue(JSonAbleTable.fill(new JSONObject().put("STATE", 1), CompGoodsPhoto.class).isEnabled());
		// STATE 1 and a missing STATE both give an enabled bean.
		assertTrue(JSonAbleTable.fill(new JSONObject(), CompGoodsPhoto.class).isEnabled());
	}
}
