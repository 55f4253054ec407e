/*
 * Lists the uploaded try-on records for one date passed in the intent. onNewIntent checks the date
 * and the login, then starts a loader. The AsyncTaskLoader queries BusTryCloth rows for that date
 * and the current store that have an upload time, newest change first. onLoadFinished swaps those
 * rows into the adapter, and the footer switches from loading to last-page state.
 */
package com.talrovik.shiyi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.ListView;

import com.talnoza.mobile.uicomponent.view.PageListFooterView;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.talrovik.shiyi.authenticator.AccountUtils;
import com.talrovik.shiyi.db.bean.BusTryCloth;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TryHistoryDetailActivity extends ActionBarActivity implements
		LoaderManager.LoaderCallbacks<List<BusTryCloth>> {
	private static final String TAG = TryHistoryDetailActivity.class.getSimpleName();
	/**
	 * Used both as the intent extra key and as the loader bundle key.
	 */
	public static final String KEY_TRY_CLOTH_DATE = TryHistoryDetailActivity.class.getSimpleName();
	private TryClothAdapter mTryClothAdapter;
	private ListView mListView;
	private PageListFooterView mFooterView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionbar = this.getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.try_history_detail);

		mListView = (ListView) findViewById(R.id.list);
		mTryClothAdapter = new TryClothAdapter(CuApp.me, new ArrayList<BusTryCloth>());

		mFooterView = new PageListFooterView(this, mTryClothAdapter);
		mListView.addFooterView(mFooterView, null, false);//在adapter之前加入页脚
		mListView.setAdapter(mTryClothAdapter);

		onNewIntent(getIntent());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
			case android.R.id.home:
				this.onBackPressed();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override
	public void onNewIntent(Intent intent) {
		setIntent(intent);

		String date = intent.getStringExtra(KEY_TRY_CLOTH_DATE);
		// Closes without loading when the date is missing or nobody is logged in. Because of this
		// check, onCreateLoader always finds account info here.
		if (null == date || AccountUtils.getLastLoginedAccountInfo() == null) {
			finish();
		} else {
			Bundle bundle = new Bundle();
			bundle.putString(KEY_TRY_CLOTH_DATE, date);
			// initLoader with id 0 reuses an existing loader and ignores the new bundle, so a
			// later intent with another date keeps showing the first query.
			getSupportLoaderManager().initLoader(0, bundle, this);
		}
	}

	@Override
	public Loader<List<BusTryCloth>> onCreateLoader(int id, final Bundle bundle) {
		final String date = bundle.getString(KEY_TRY_CLOTH_DATE);
		// Read on the main thread when the loader is created and then used by the background
		// query.
		final AccountUtils.AccountInfo info = AccountUtils.getLastLoginedAccountInfo();
		return new AsyncTaskLoader<List<BusTryCloth>>(this) {

			@Override
			public List<BusTryCloth> loadInBackground() {
				List<BusTryCloth> goodsList = null;
				try {
					Dao<BusTryCloth, Long> bustrycloth;
					bustrycloth = CuApp.me.getDatabaseHelper().getDao(BusTryCloth.class);
					// false sorts by ModifyTime in descending order.
					QueryBuilder<BusTryCloth, Long> queryBuilder = bustrycloth.queryBuilder().orderBy("ModifyTime",false);
					goodsList = queryBuilder.where().eq("TryClothDate", date)
							.and().eq("OrgID", info.getStoreId())
							.and().isNotNull("Uploadtime").query();

				} catch (SQLException e) {
					e.printStackTrace();
					// An empty list, rather than null, is handed to onLoadFinished so that addAll
					// gets a list.
					goodsList = new ArrayList<>();
				}
				return goodsList;
			}

			@Override
			protected void onStartLoading() {
				// AsyncTaskLoader does not load by itself, so each start shows the spinner and
				// forces a fresh query.
				mFooterView.showLoadingView();
				this.forceLoad();
			}

		};
	}

	@Override
	public void onLoadFinished(Loader<List<BusTryCloth>> loader, List<BusTryCloth> data) {
		// Clearing first means the rows are replaced, not appended.
		mTryClothAdapter.clear();
		mTryClothAdapter.addAll(data);
		mFooterView.showTheLastPageView();
	}

	@Override
	public void onLoaderReset(Loader<List<BusTryCloth>> loader) {
		mTryClothAdapter.clear();
	}
}
