/*
 * Records try-on scans of goods for the current day in the local database and lists that day's
 * records. A scanner callback maps each barcode to a goods row, then creates or bumps that goods'
 * record for today. It then restarts loader 0, which reloads today's records newest-first into the
 * adapter. The upload button sends the store's records for today to the server and stamps them
 * with one upload time when the reply parses as OK. A partial wake lock, a screen-off receiver and
 * the scanner callback are set up in init and torn down in onDestroy.
 */
package com.talrovik.shiyi.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talnoza.mobile.base.ITaskRouter;
import com.talnoza.mobile.base.TaskerFragment;
import com.talnoza.mobile.uicomponent.view.PageListFooterView;
import com.talnoza.mobile.util.AlertUtil;
import com.talnoza.mobile.util.Util;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.talrovik.shiyi.Constants;
import com.talrovik.shiyi.CuApp;
import com.talrovik.shiyi.R;
import com.talrovik.shiyi.TryClothAdapter;
import com.talrovik.shiyi.authenticator.AccountUtils;
import com.talrovik.shiyi.authenticator.DownGoodsUtils;
import com.talrovik.shiyi.authenticator.NetworkUtilities;
import com.talrovik.shiyi.authenticator.soap.InsertBillService;
import com.talrovik.shiyi.db.bean.BaseGoods;
import com.talrovik.shiyi.db.bean.BusTryCloth;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 试衣的fragment
 * 
 */
public class TryClothFragment extends TaskerFragment implements
		View.OnClickListener, LoaderManager.LoaderCallbacks<List<BusTryCloth>> {

	private static final String TAG = TryClothFragment.class.getSimpleName();
	
	private View mBtnUploadReport;
	private ListView mListView;
	private TryClothAdapter mTryClothAdapter;
	private PowerManager.WakeLock wakeLock;
	private PageListFooterView mFooterView;

	/**
	 * Only barcodes matter here; the other device events are ignored. The record is written before
	 * the attachment check, so a scan is still stored while the fragment is not added, and only
	 * the list refresh is skipped.
	 */
	private CuApp.ScannerCallback callback = new CuApp.ScannerCallback() {

		@Override
		public void onBarcode(String barcode) {
			newRecord(barcode);
			if (!isAdded() || isDetached())
				return;
			getLoaderManager().restartLoader(0, null, TryClothFragment.this);
		}

		@Override
		public void onDeviceName(String deviceName) {
		}

		@Override
		public void onDisconnect() {
		}

		@Override
		public void onConnected() {
		}

		@Override
		public void onConnecting() {

		}
	};

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent i) {
			if (i.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				// drop wake lock
				wakeLock.release();
				// acquireWakeLock checks isHeld first, so the lock released just above is not
				// released a second time before a new one is acquired.
				acquireWakeLock();
			}
		}
	};

	/**
	 * Barcodes with no matching goods row change nothing. There is one record per goods number and
	 * date: the first scan creates it with TryNum 1 and the login's company, store and user. Each
	 * later scan adds one, refreshes ModifyTime and clears Uploadtime. For example, three scans of
	 * one barcode on one day leave a single row with TryNum 3. The existing-record lookup matches
	 * goods number and date only. True is returned in every case, including SQL errors.
	 */
	private boolean newRecord(String barcode) {
		try {
			// The date string comes from getCurDate, the same format the loader and upload queries
			// filter on, so all three see the same rows.
			String curdate = getCurDate();
			Dao<BaseGoods, Long> baseGoodsdao = CuApp.me.getDatabaseHelper()
					.getDao(BaseGoods.class);
			BaseGoods g = baseGoodsdao.queryBuilder().where().eq("GoodsBarcode", barcode)
					.queryForFirst();
			if (g != null) {
				Dao<BusTryCloth, Long> tryclothDao = CuApp.me.getDatabaseHelper()
						.getDao(BusTryCloth.class);
				BusTryCloth record = tryclothDao.queryBuilder().where()
						.eq("GoodsNo", g.getGoodsNo()).and()
						.eq("TryClothDate", curdate).queryForFirst();
				if (record == null) {
					AccountUtils.AccountInfo info = AccountUtils.getLastLoginedAccountInfo();
					record = new BusTryCloth();
					record.setDao(tryclothDao);
					record.setCompanyID(info.getCompanyId());
					record.setGoodsName(g.getGoodsName());
					record.setGoodsNo(g.getGoodsNo());
					record.setGoodsStyle(g.getGoodsStyle());
					record.setModifyUser(info.getUserNo());
					record.setOrgID(info.getStoreId());
					record.setTryClothDate(curdate);
					record.setTryNum(1);
					record.setUpPerson(info.getUserNo());
					record.create();
				} else {
					record.setTryNum(record.getTryNum() + 1);
					record.setModifyTime(new Date());
					record.setUploadtime(null);
					record.update();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return true;
	}

	// 上传服务器
	private void doUpload() {
			// doInBackground returns an Object that onPostExecute tells apart by type. True means
			// uploaded, an Exception means a server error or a failure, and false means there were
			// no rows for today.
			final Dialog dialog = AlertUtil.showProgressDialog(getActivity(),
					"正在上传");
			new AsyncTask<Void, Void, Object>() {

				@Override
				protected Object doInBackground(Void... params) {
					try {
						AccountUtils.AccountInfo info = AccountUtils
								.getLastLoginedAccountInfo();
						Dao<BusTryCloth, Long> tryclothDao = CuApp.me
								.getDatabaseHelper().getDao(BusTryCloth.class);
						QueryBuilder<BusTryCloth, Long> qb = tryclothDao
								.queryBuilder();
						Where<BusTryCloth, Long> where = qb
								.where()
								.eq("OrgID", info.getStoreId())
								.and()
								.eq("TryClothDate",
										TryClothFragment.getCurDate());
						// This takes every record of this store for today, including rows already
						// stamped with an upload time.
						final List<BusTryCloth> list = where.query();

						if (!list.isEmpty()) {
							String resultXML = NetworkUtilities
									.uploadTryCloth(info, list);
							InsertBillService.ResultParser parser = InsertBillService.ResultParser
									.parse(resultXML);
							if (parser.isOk()) {

								// Every uploaded row gets the same Date, written inside one batch
								// call.
								tryclothDao.callBatchTasks(new Callable<Void>() {

									@Override
									public Void call() throws Exception {
										Date d = new Date();
										for (BusTryCloth tryCloth : list) {
											tryCloth.setUploadtime(d);
											tryCloth.update();
										}
										return null;
									}
								});
								return true;
							} else {
								// The server error is returned rather than thrown, so it reaches
								// onPostExecute through the same Exception branch as other
								// failures.
								return new RuntimeException(parser.getError());
							}

						}

					} catch (Exception e) {
						e.printStackTrace();
						return e;
					}

					return false;
				}

				@Override
				protected void onPostExecute(Object result) {
					dialog.dismiss();// 取消进度框

					if (result instanceof Exception) {
						String error = ((Exception) result).getMessage();
						// A failure with no message shows a fixed no-response text instead.
						if (error == null)
							error = "服务器无响应。";
						AlertUtil.showAlert(getActivity(), "抱歉", error);
						Log.e(TAG, error, (Exception) result);
					} else if (Boolean.TRUE.equals(result)) {
						AlertUtil.showToast("上传成功");
						ITaskRouter mRouter = getTaskRouter();
						if (mRouter != null) {
							mRouter.routeTask(Constants.PAGE_CMD_RESET, null, null);
						}
					} else {
						AlertUtil.showToast("没有可上传的记录");
					}
					// The footer is reset after every outcome, not only after a successful upload.
					mFooterView.showTheLastPageView();
				}

			}.execute();
	}

	/**
	 * The base goods download runs only when the stored update date differs from
	 * Util.getCurrentDate. The date is saved only after a successful download, so a failure is
	 * retried the next time the view is created.
	 */
	private void updateBaseData() {
		final SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(CuApp.me);
		String updateDate=sp.getString(Constants.SHARED_KEY_DATA_UPDATE, "");
		final String curDateStr=Util.getCurrentDate();
		if (!updateDate.equals(curDateStr)) {
			new AsyncTask<Void, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(Void... params) {
					try {
						DownGoodsUtils.updateBaseData();
						return true;
					} catch (Exception e) {
						e.printStackTrace();
					}
					return false;
				}

				@Override
				public void onPostExecute(Boolean success) {
					if (success) {
						// The date is saved before the attachment check, so a success is recorded
						// even if the view has gone.
						sp.edit().putString(Constants.SHARED_KEY_DATA_UPDATE, curDateStr).commit();
						if (getActivity() == null || isDetached())
							return;
						getLoaderManager().restartLoader(0, null,
								TryClothFragment.this);
					} else {
						AlertUtil.showToast("更新基础数据失败");
					}
				};
			}.execute();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.try_cloth_pager, container, false);
		init(v);
		updateBaseData();
		return v;
	}

	private void init(View v) {
		// 获得上传按钮
		mBtnUploadReport = v.findViewById(R.id.btn_upload_report);
		mBtnUploadReport.setOnClickListener(this);
		mListView = (ListView) v.findViewById(R.id.list);
		mTryClothAdapter = new TryClothAdapter(CuApp.me, new ArrayList<BusTryCloth>());
		mFooterView=new PageListFooterView(getActivity(), mTryClothAdapter);
		mListView.addFooterView(mFooterView,null,false);
		mListView.setAdapter(mTryClothAdapter);
		// Loader id 0 is the same id that the scan and base-data paths restart to refresh the
		// list.
		getLoaderManager().initLoader(0, null, this);

		// These run on every onCreateView, while the matching release and unregister calls are in
		// onDestroy.
		acquireWakeLock();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		CuApp.me.registerReceiver(mReceiver, filter);
		CuApp.me.registerScannerCallback(callback);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CuApp.me.unregisterReceiver(mReceiver);
		CuApp.me.unRegisterScannerCallback(callback);
		wakeLock.release();
	}

	

	@Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_upload_report:
            doUpload();
            break;
        }

    }

	/**
	 * onStartLoading always calls forceLoad, so every start of the loader queries the database
	 * again. The query filters by today's date only, not by store. An SQL error yields an empty
	 * list, so onLoadFinished never receives null.
	 */
	@Override
	public Loader<List<BusTryCloth>> onCreateLoader(int id, Bundle args) {
		return new AsyncTaskLoader<List<BusTryCloth>>(getActivity()) {

			@Override
			public List<BusTryCloth> loadInBackground() {
				List<BusTryCloth> list;
				try {
					Dao<BusTryCloth, Long> tryclothDao = CuApp.me
							.getDatabaseHelper().getDao(BusTryCloth.class);
					QueryBuilder<BusTryCloth, Long> qb = tryclothDao
							.queryBuilder();
					Where<BusTryCloth, Long> where = qb
							.orderBy("ModifyTime", false)
							.where()
							.eq("TryClothDate",
									TryClothFragment.getCurDate());
					list = where.query();

				} catch (SQLException e) {
					e.printStackTrace();
					list = new ArrayList<BusTryCloth>();
				}
				return list;
			}

			@Override
			protected void onStartLoading() {
				forceLoad();
			}

		};
	}

	@Override
	public void onLoadFinished(Loader<List<BusTryCloth>> loader,
			List<BusTryCloth> data) {
		mTryClothAdapter.clear();
		mTryClothAdapter.addAll(data);
		mFooterView.showTheLastPageView();
	}

	@Override
	public void onLoaderReset(Loader<List<BusTryCloth>> loader) {
		mTryClothAdapter.clear();
	}

	/**
	 * Uses the device's local time, formatted as a four-digit year with zero-padded month and day
	 * separated by hyphens.
	 */
	private static String getCurDate() {
		Time t = new Time();
		t.set(System.currentTimeMillis());
		return t.format("%Y-%m-%d");
	}

	/**
	 * Each call replaces the wakeLock field with a newly acquired lock, releasing the one held.
	 */
	private void acquireWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		PowerManager pm = (PowerManager) CuApp.me
				.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		wakeLock.acquire();
	}
}
