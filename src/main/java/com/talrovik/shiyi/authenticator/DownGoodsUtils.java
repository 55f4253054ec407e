package com.talrovik.shiyi.authenticator;

import android.text.TextUtils;
import android.util.Log;

import com.talrovik.shiyi.db.DBUtil;
import com.talrovik.shiyi.db.bean.BaseCategory;
import com.talrovik.shiyi.db.bean.BaseGoods;
import com.talrovik.shiyi.db.bean.JSonAbleTable;
import com.talrovik.shiyi.db.bean.SysAssist;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Pulls the logged-in company's base data (goods, categories, brands) from the base data service
 * page by page and stores it in the local database.
 */
public class DownGoodsUtils {
	private final static String TAG = DownGoodsUtils.class.getSimpleName();

	private final static int PAGE_SIZE = 200;

	/**
	 * First login: every row of every base table.
	 */
	public static void downloadBaseData() throws JSONException,
			IllegalAccessException, SQLException, IOException,
			XmlPullParserException, InstantiationException {
		downAll(false);
	}

	/**
	 * Daily update: per table only the rows modified after the newest ModifyTime held; an empty
	 * table gets every row.
	 */
	public static void updateBaseData() throws JSONException,
			IllegalAccessException, SQLException, IOException,
			XmlPullParserException, InstantiationException {
		downAll(true);
	}

	private static void downAll(boolean changedOnly) throws JSONException,
			IllegalAccessException, SQLException, IOException,
			XmlPullParserException, InstantiationException {
		String userJson = NetworkUtilities.getUserInfo(AccountUtils.getLastLoginedAccountInfo());
		downTable("downgoods", BaseGoods.class, changedOnly, userJson);
		downTable("downcategory", BaseCategory.class, changedOnly, userJson);
		downTable("downbrand", SysAssist.class, changedOnly, userJson);
	}

	/**
	 * Fetches every page of one table, then stores all rows at once, so a failed page leaves the
	 * table (and its newest ModifyTime) as it was. Paging starts at page 1 and goes on while the
	 * reply's total exceeds its page; an "error" reply ends paging quietly, as in DownBizDataUtils.
	 */
	private static <T extends JSonAbleTable<T, ?>> void downTable(String actionType,
			Class<T> clazz, boolean changedOnly, String userJson) throws JSONException,
			IllegalAccessException, SQLException, IOException,
			XmlPullParserException, InstantiationException {
		String optDate = changedOnly ? DBUtil.getColumnMaxValue(clazz, "ModifyTime") : null;
		ArrayList<T> list = new ArrayList<T>();
		int pageIndex = 1;
		while (true) {
			String callbackStr = NetworkUtilities.baseDataServer(actionType,
					String.valueOf(pageIndex), String.valueOf(PAGE_SIZE), optDate, userJson);
			// null or a bare code from -6 to -1 throws IllegalAccessException
			DownBizDataUtils.errorInfo(callbackStr);
			if (callbackStr.equals("error")) {
				break;
			}
			JSONObject callJson = new JSONObject(callbackStr);
			int total = callJson.getInt("total");
			int page = callJson.getInt("page");
			String rowStr = callJson.getString("rows");
			if (!TextUtils.isEmpty(rowStr)) {
				JSONArray jarray = new JSONArray(rowStr);
				for (int i = 0; i < jarray.length(); i++) {
					list.add(JSonAbleTable.fill(jarray.getJSONObject(i), clazz));
				}
			}
			if (total <= page) {
				break;
			}
			pageIndex++;
		}

		try {
			int rows = DBUtil.insertDataToDB(list, clazz);
			Log.d(TAG, actionType + " since " + optDate + ": " + rows + " rows stored");
		} catch (SQLException | RuntimeException e) {
			throw e;
		} catch (Exception e) {
			// insertDataToDB declares Exception; the batch only fails with SQL errors
			throw new SQLException(e);
		}
	}
}
