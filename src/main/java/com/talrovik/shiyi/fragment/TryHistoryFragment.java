/*
 * Lists the distinct try-on dates recorded for the logged-in store and opens a detail screen for a
 * tapped date. Both view setup and dotask call doQuery, which reads the dates on a background
 * task. When the task finishes, doQuery replaces the adapter contents and resets the footer.
 */
package com.talrovik.shiyi.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talnoza.mobile.base.ICallback;
import com.talnoza.mobile.base.TaskerFragment;
import com.talnoza.mobile.task.local.LocalDBQueryHelper;
import com.talnoza.mobile.uicomponent.view.PageListFooterView;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.Where;
import com.talrovik.shiyi.CuApp;
import com.talrovik.shiyi.R;
import com.talrovik.shiyi.TryHistoryDetailActivity;
import com.talrovik.shiyi.authenticator.AccountUtils;
import com.talrovik.shiyi.db.bean.BusTryCloth;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TryHistoryFragment extends TaskerFragment {

	private static final String TAG = TryHistoryFragment.class.getSimpleName();
	private ListView mListView;
	private ArrayAdapter<String> mAdapter;
	private PageListFooterView mFooterView;
	private LocalDBQueryHelper.ICancelable mLastTask;

	/**
	 * Any command reruns the query; the command id, callback and data are not used.
	 */
	@Override
	public void dotask(int commandID, ICallback callback, Object data) {
		doQuery();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frament_try_history, container,
				false);
		initeView(v);
		return v;
	}

	private void initeView(View v) {
		mListView = (ListView) v.findViewById(R.id.lv_list);
		mListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		mAdapter = new ArrayAdapter<String>(CuApp.me,
				R.layout.single_line_list_item, R.id.ItemTitle,
				new ArrayList<String>());

		mFooterView = new PageListFooterView(getActivity(), mAdapter);
		mListView.addFooterView(mFooterView, null, false);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row text is the raw TryClothDate value, passed unchanged as the extra the
				// detail activity reads.
				String date = mAdapter.getItem(position);
				Intent intent = new Intent(getActivity(),
						TryHistoryDetailActivity.class);
				intent.putExtra(TryHistoryDetailActivity.KEY_TRY_CLOTH_DATE,
						date);
				startActivity(intent);
			}
		});
		doQuery();
	}

	private void doQuery() {
		mFooterView.showLoadingView();
		if (mLastTask != null) {
			mLastTask.cancel();
		}
		new AsyncTask<Void, Void, List<String>>() {

			@Override
			public void onPostExecute(List<String> result) {
				mAdapter.clear();
				mAdapter.addAll(result);
				mFooterView.showTheLastPageView();
			}

			@Override
			public List<String> doInBackground(Void... params) {
				List<String> result = new ArrayList<String>();
				AccountUtils.AccountInfo info = AccountUtils.getLastLoginedAccountInfo();
				// Selecting only TryClothDate with distinct gives one row per date for the store.
				Where where = CuApp.me.getDatabaseHelper()
						.getDao(BusTryCloth.class).queryBuilder()
						.selectColumns("TryClothDate").distinct().where();
				try {
					where.eq("OrgID", info.getStoreId());

					GenericRawResults<String[]> resultTmp = where.queryRaw();
					List<String[]> tmp = resultTmp.getResults();
					for (String[] ss : tmp) {
						// Each raw row holds just the one selected column, so index 0 is the date.
						result.add(ss[0]);
					}
				} catch (SQLException e) {
					// On an SQL error the list built so far is returned, which may be empty, and
					// onPostExecute then shows it in place of the old contents.
					Log.e(TAG, e.getMessage(), e);
				}
				return result;
			}

		}.execute();
	}
}
