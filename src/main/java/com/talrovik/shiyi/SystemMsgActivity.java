/*
 * Shows the stored BusinessNotice rows as a two-line list, the title above and the send time with
 * the content below, newest first. The rows are loaded once in onCreate, so notices stored while
 * the screen is open appear only when it is opened again. A database error shows an alert and
 * leaves the list empty.
 */
package com.talrovik.shiyi;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.j256.ormlite.dao.Dao;
import com.talnoza.mobile.UMengActionBarActivity;
import com.talnoza.mobile.util.AlertUtil;
import com.talrovik.cuxiao.db.bean.BusinessNotice;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 系统消息: the stored BusinessNotice rows, newest first.
 */
public class SystemMsgActivity extends UMengActionBarActivity {
	private static final String KEY_TITLE = "title";
	private static final String KEY_TEXT = "text";
	private ListView mListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionbar = this.getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		setTitle("系统消息");
		setContentView(R.layout.activity_system_msg);

		mListView = (ListView) findViewById(R.id.list);
		loadNotices();
	}

	private void loadNotices() {
		// Created before the try so the adapter is set even when the query fails, then with no
		// rows.
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		try {
			Dao<BusinessNotice, String> noticeDao = CuApp.me.getDatabaseHelper().getDao(BusinessNotice.class);
			// SendTime is "yyyy-MM-dd HH:mm:ss" text, so descending order is newest first.
			List<BusinessNotice> notices = noticeDao.queryBuilder()
					.orderBy(BusinessNotice.C_SENDTIME, false).query();
			for (BusinessNotice notice : notices) {
				Map<String, String> row = new HashMap<String, String>();
				// A null title leaves the first line blank.
				row.put(KEY_TITLE, notice.getTitle());
				// String concatenation turns a null send time or content into the text "null".
				row.put(KEY_TEXT, notice.getSendTime() + "\n" + notice.getFcontent());
				rows.add(row);
			}
		} catch (SQLException e) {
			AlertUtil.showAlert(this, "抱歉", "查询数据库出错");
			e.printStackTrace();
		}
		mListView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { KEY_TITLE, KEY_TEXT }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
			case android.R.id.home:
				// The action bar up button acts as back.
				this.onBackPressed();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}
}
