/*
 * Lists the stored BusinessSuggestion rows, newest report date first, each as a title line and a
 * line with report time and upload state. The list is rebuilt from the database in every onResume.
 * mSuggestions is built in the same order as the adapter rows, so a tapped position finds its
 * suggestion, whose title, content and client id are passed to AddFeedBack. The menu opens
 * AddFeedBack with no extras or opens ComplainActivity.
 */
package com.talrovik.shiyi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.j256.ormlite.dao.Dao;
import com.talnoza.mobile.UMengActionBarActivity;
import com.talnoza.mobile.util.AlertUtil;
import com.talrovik.shiyi.db.bean.BusinessSuggestion;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 问题反馈: the stored BusinessSuggestion rows; a row opens in AddFeedBack, 新增 opens it empty.
 */
public class FeedBackActivity extends UMengActionBarActivity {
	private static final String KEY_TITLE = "title";
	private static final String KEY_TEXT = "text";
	private ListView mListView;
	/**
	 * Index i holds the suggestion shown in row i; the whole list is replaced on each load.
	 */
	private List<BusinessSuggestion> mSuggestions = new ArrayList<BusinessSuggestion>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionbar = this.getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		setTitle("问题反馈");
		setContentView(R.layout.activity_feedback);

		mListView = (ListView) findViewById(R.id.list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mSuggestions directly, which holds because both lists are built
				// from the same query in the same loop.
				BusinessSuggestion suggestion = mSuggestions.get(position);
				Intent intent = new Intent(FeedBackActivity.this, AddFeedBack.class);
				intent.putExtra(AddFeedBack.TITLE, suggestion.getTitle());
				intent.putExtra(AddFeedBack.CONTENT, suggestion.getFContent());
				intent.putExtra(AddFeedBack.SUGGESTION_CLIENTID, suggestion.getClientID());
				startActivity(intent);
			}
		});
	}

	/**
	 * Reloads on every return, so feedback saved or uploaded in AddFeedBack shows at once.
	 */
	@Override
	public void onResume() {
		super.onResume();
		loadSuggestions();
	}

	private void loadSuggestions() {
		// Reset before the query so a failed query leaves an empty list, matching the empty
		// adapter, and not the rows of an earlier load.
		mSuggestions = new ArrayList<BusinessSuggestion>();
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		try {
			Dao<BusinessSuggestion, String> suggestionDao = CuApp.me.getDatabaseHelper().getDao(BusinessSuggestion.class);
			// The false argument sorts descending, putting the latest report date first.
			mSuggestions = suggestionDao.queryBuilder()
					.orderBy(BusinessSuggestion.C_REPORTDATE, false).query();
		} catch (SQLException e) {
			// On failure the alert is shown and the loop below runs over the empty list, so the
			// screen shows no rows.
			AlertUtil.showAlert(this, "抱歉", "查询数据库出错");
			e.printStackTrace();
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		for (BusinessSuggestion suggestion : mSuggestions) {
			Map<String, String> row = new HashMap<String, String>();
			String title = suggestion.getTitle();
			// A null or empty title shows as 无标题.
			row.put(KEY_TITLE, TextUtils.isEmpty(title) ? "无标题" : title);
			// A null report date gives an empty date, so the second line then starts with the two
			// spaces, as in "  未上传"; otherwise it reads like "yyyy-MM-dd HH:mm  已上传".
			String date = suggestion.getReportDate() == null ? "" : sdf.format(suggestion.getReportDate());
			row.put(KEY_TEXT, date + "  " + (suggestion.isUploaded() ? "已上传" : "未上传"));
			rows.add(row);
		}
		mListView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { KEY_TITLE, KEY_TEXT }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.feedback_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
			// The action bar up button acts as back.
			case android.R.id.home:
				this.onBackPressed();
				result = true;
				break;
			case R.id.action_add:
				startActivity(new Intent(this, AddFeedBack.class));
				result = true;
				break;
			case R.id.action_complain:
				startActivity(new Intent(this, ComplainActivity.class));
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}
}
