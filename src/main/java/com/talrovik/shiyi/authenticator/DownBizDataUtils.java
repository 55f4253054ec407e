/*
 * Downloads sales-report headers, sales-report details or company goods from the sales-report SOAP
 * service and turns each returned JSON row into a bean. downData picks the kind from the table
 * name, builds the user JSON once and starts a pager for that kind at page 1 with 200 rows per
 * page. Each pager calls NetworkUtilities.salesReportServer and passes the reply to errorInfo, so
 * that server error codes become exceptions. It then parses the rows with JSonAbleTable.fill,
 * appends them to the one list shared by every call, and recurses for the next page while the
 * reply says more remain.
 */
package com.talrovik.shiyi.authenticator;

import android.text.TextUtils;
import android.util.Log;

import com.talrovik.cuxiao.db.bean.BusinessSalesReport;
import com.talrovik.cuxiao.db.bean.BusinessSalesReportDetail;
import com.talrovik.cuxiao.db.bean.CompGoods;
import com.talrovik.shiyi.db.bean.JSonAbleTable;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class DownBizDataUtils {
	private final static String TAG = DownBizDataUtils.class.getSimpleName();

	/**
	 * Matching is a case-insensitive substring test, so a name such as "xDownCompGoods" lowercases
	 * to "xdowncompgoods" and still matches. The first matching branch wins, and a name matching
	 * none returns null rather than an empty list. An IllegalAccessException from errorInfo on any
	 * page ends the whole download and propagates from here.
	 */
	public static ArrayList<?> downData(String optDate,String tableName)
			throws IllegalArgumentException, JSONException,
			IllegalAccessException, SQLException, IOException,
			XmlPullParserException, InstantiationException {

		AccountUtils.AccountInfo account = AccountUtils.getLastLoginedAccountInfo();
		String userInfo = NetworkUtilities.getUserInfo(account);
		ArrayList<?> list = null;

		if (tableName.toLowerCase(Locale.ENGLISH)
				.contains("downsalesreportmain")) {
			list = new ArrayList<BusinessSalesReport>();
			// The unchecked cast holds because list was just created for this element type; the
			// helper fills it in place instead of returning a new list.
			downSalesReportMain(1,200,optDate,userInfo,(ArrayList<BusinessSalesReport>)list);
		} else if (tableName.toLowerCase(Locale.ENGLISH)
				.contains("downsalesreportdetail")) {
			list = new ArrayList<BusinessSalesReportDetail>();
			downSalesReportDetail(1,200,optDate,userInfo,(ArrayList<BusinessSalesReportDetail>)list);
		} else if (tableName.toLowerCase(Locale.ENGLISH)
				.contains("downcompgoods")) {
			list = new ArrayList<CompGoods>();
			downCompGoods(1,200,optDate,userInfo,(ArrayList<CompGoods>)list);
		}
		return list;
	}


	/**
	 * Fetches one page, appends its rows to list, then calls itself with pageIndex + 1. The
	 * accumulated list is the result, so every level must receive the same list.
	 */
	private static void downSalesReportMain(int pageIndex, int pageSize,
			String optDate, String userJson,
			ArrayList<BusinessSalesReport> list) throws JSONException,
									IOException, 
									XmlPullParserException, 
									InstantiationException, 
									IllegalAccessException, 
									SQLException {

		String callbackStr = NetworkUtilities.salesReportServer(
										"downsalesreportmain", 
										String.valueOf(pageIndex),
										String.valueOf(pageSize), 
										optDate, 
										userJson);
		// Runs before parsing, so a bare numeric reply such as "-3" throws here instead of
		// reaching new JSONObject; a null reply also throws here.
		errorInfo(callbackStr);
		System.out.println("Call back:" + callbackStr);

		// The literal "error" is not numeric, so errorInfo lets it through, and this check skips
		// parsing for it.
		if (callbackStr != null && !callbackStr.equals("error")) {
			JSONObject callJson = new JSONObject(callbackStr);

			int total = callJson.getInt("total");
			int page = callJson.getInt("page");

			String rowStr = callJson.getString("rows");

			// An empty rows string adds nothing, but the paging check below still runs.
			if (!TextUtils.isEmpty(rowStr)) {
				JSONArray jarray = new JSONArray(rowStr);

				for (int i = 0; i < jarray.length(); i++) {
					JSONObject jobj = jarray.getJSONObject(i);
					BusinessSalesReport salesreport = new BusinessSalesReport();
					salesreport = JSonAbleTable.fill(jobj, salesreport
							.getClass());
					list.add(salesreport);
				}
			}

			// Paging follows the server's own counters. With total 3, a reply of page 1 fetches
			// pageIndex 2, page 2 fetches pageIndex 3, and page 3 stops. Each further page adds
			// one stack frame.
			if (total > page) {
				downSalesReportMain(pageIndex+1, pageSize, optDate, userJson, list);
			}
		}
	}

	/**
	 * Same paging scheme as downSalesReportMain, using the downsalesreportdetail action and
	 * BusinessSalesReportDetail rows.
	 */
	private static void downSalesReportDetail(int pageIndex, int pageSize,
			String optDate, String userJson,
			ArrayList<BusinessSalesReportDetail> list) 
						throws IOException, 
								XmlPullParserException, 
								JSONException, 
								InstantiationException, 
								IllegalAccessException, 
								SQLException {

		String callbackstr = NetworkUtilities.salesReportServer("downsalesreportdetail",
				String.valueOf(pageIndex),
				String.valueOf(pageSize),
				optDate, userJson);
		errorInfo(callbackstr);
		System.out.println("Call back:" + callbackstr);

		if (callbackstr != null && !callbackstr.equals("error")) {
			JSONObject calljson = new JSONObject(callbackstr);

			int total = calljson.getInt("total");
			int page = calljson.getInt("page");

			String rowstr = calljson.getString("rows");

			if (!TextUtils.isEmpty(rowstr)) {
				JSONArray jarray = new JSONArray(rowstr);

				for (int i = 0; i < jarray.length(); i++) {
					JSONObject jobj = jarray.getJSONObject(i);
					BusinessSalesReportDetail salesreportdetail = new BusinessSalesReportDetail();
					salesreportdetail = JSonAbleTable.fill(jobj,
							salesreportdetail.getClass());
					list.add(salesreportdetail);
				}
			}

			if (total > page) {
				downSalesReportDetail(pageIndex + 1, pageSize, optDate, userJson, list);
			}
		}
	}

	/**
	 * Same paging scheme as downSalesReportMain, using the downcompgoods action and CompGoods
	 * rows.
	 */
	private static void downCompGoods(int pageIndex, int pageSize,
			String optDate, String userJson, ArrayList<CompGoods> list)
			throws IOException, XmlPullParserException, JSONException,
			InstantiationException, IllegalAccessException, SQLException {

		String callbackstr = NetworkUtilities.salesReportServer("downcompgoods",
				String.valueOf(pageIndex),
				String.valueOf(pageSize),
				optDate, userJson);
		errorInfo(callbackstr);
		System.out.println("Call back:" + callbackstr);

		if (callbackstr != null && !callbackstr.equals("error")) {
			JSONObject calljson = new JSONObject(callbackstr);
			int total = calljson.getInt("total");
			int page = calljson.getInt("page");

			String rowstr = calljson.getString("rows");

			if (!TextUtils.isEmpty(rowstr)) {

				JSONArray jarray = new JSONArray(rowstr);

				for (int i = 0; i < jarray.length(); i++) {
					JSONObject jobj = jarray.getJSONObject(i);

					CompGoods compGoods = new CompGoods();
					compGoods = JSonAbleTable.fill(jobj,
							compGoods.getClass());
					list.add(compGoods);
				}
			}

			if (total > page) {
				downCompGoods(pageIndex + 1, pageSize, optDate, userJson, list);
			}
		}
	}

	/**
	 * Maps a reply that, after trimming, is exactly an integer from -6 to -1 to a message, logs it
	 * and throws IllegalAccessException; a null reply also throws. Any other integer, such as 0,
	 * returns silently. Non-numeric text such as a JSON page or "error" also returns silently,
	 * because the NumberFormatException is swallowed.
	 */
	static void errorInfo(String callbackStr) throws IllegalAccessException {
		String errorMsg = null;
		try {
			if (callbackStr == null) {
				errorMsg = "服务端未应答";
			}else{
				int errorCode = Integer.parseInt(callbackStr.trim());
				switch (errorCode) {
				case -6:
					errorMsg = "用户名为空";
					break;
				case -5:
					errorMsg = "用户编号为空";
					break;
				case -4:
					errorMsg = "公司编号为空";
					break;
				case -3:
					errorMsg = "用户信息为空";
					break;
				case -2:
					errorMsg = "客户端主键空";
					break;
				case -1:
					errorMsg = "操作类型为空";
					break;
				default:
					break;
				}
			}
		} catch (NumberFormatException e) {}
		
		if (errorMsg != null) {
			Log.e(TAG, errorMsg);
			throw new IllegalAccessException(errorMsg);
		}
	}
}
