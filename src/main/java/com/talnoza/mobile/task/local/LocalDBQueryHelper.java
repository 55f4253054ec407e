/*
 * Runs ORMLite queries off the main thread with AsyncTask and hands the resulting rows to an
 * ILocalDBResultProcessor in onPostExecute. queryByWhere runs a prepared Where clause against a
 * DAO, either one passed in or one fetched from the app's database helper by entity class.
 * queryRaw runs a raw SQL string through a row mapper. Each call starts its task at once and
 * returns an ICancelable that cancels the task, allowing interruption.
 */
package com.talnoza.mobile.task.local;

import android.os.AsyncTask;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.Where;
import com.talrovik.shiyi.CuApp;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class LocalDBQueryHelper {
	
	/**
	 * Returned so callers can stop a pending query; a cancelled AsyncTask runs onCancelled instead
	 * of onPostExecute, so the processor is not called.
	 */
	public static interface ICancelable {
		void cancel();
	}
	
	protected static final String TAG = LocalDBQueryHelper.class.getSimpleName();

	/**
	 * This overload only looks up the DAO for clazz and then delegates to the DAO overload.
	 */
	public static <T> ICancelable queryByWhere(final Class<T> clazz, ILocalDBResultProcessor<T> processor, Where<T, ?> whereSqlStr) {
		@SuppressWarnings("unchecked")
		Dao<T, ?> dao = (Dao<T, ?>) CuApp.me.getDatabaseHelper().getDao(clazz);
		return queryByWhere(dao, processor, whereSqlStr);
	}

	public static <T> ICancelable queryByWhere(final Dao<T, ?> dao, final ILocalDBResultProcessor<T> processor, final Where<T, ?> whereSqlStr) {
		final AsyncTask<Void, Void, List<T>> task = new AsyncTask<Void, Void, List<T>>() {

			@Override
			protected List<T> doInBackground(Void... params) {
				List<T> list = null;
				try {
					PreparedQuery<T> query = whereSqlStr.prepare();
					Log.d(TAG, query.getStatement());
					list = dao.query(query);
				} catch (SQLException e) {
					// On an SQL failure the processor gets an empty list rather than null.
					list = new ArrayList<T>();
					e.printStackTrace();
				}

				return list;
			}

			@Override
			protected void onPostExecute(List<T> result) {
				if (processor != null) {
					processor.onQueryResulted(result);
				}
			}
		};

		task.execute();
		return new ICancelable() {
			
			@Override
			public void cancel() {
				task.cancel(true);
			}
		};
	}

	/**
	 * clazz only selects the DAO; the rows are built by mapper, so T need not be the type of
	 * clazz.
	 */
	public static <T> ICancelable queryRaw(final Class<?> clazz, final ILocalDBResultProcessor<T> processor, final String query, final RawRowMapper<T> mapper, final String... arguments) {
		@SuppressWarnings("unchecked")
		final Dao<T, ?> dao = (Dao<T, ?>) CuApp.me.getDatabaseHelper().getDao(clazz);
		final AsyncTask<Void, Void, List<T>> task = new AsyncTask<Void, Void, List<T>>() {

			@Override
			protected List<T> doInBackground(Void... params) {
				List<T> list = new ArrayList<T>();
				GenericRawResults<T> rawResult = null;
				try {
					rawResult = dao.queryRaw(query, mapper, arguments);
					// Rows are copied into the list before the finally block closes the raw
					// results, which releases the underlying database resources.
					for (T t : rawResult) {
						list.add(t);
					}
				} catch (SQLException e) {
					// A failure during iteration throws away any rows already read, so the
					// processor sees an empty list.
					list = new ArrayList<T>();
					e.printStackTrace();
				} finally {
					if (rawResult != null) {
						try {
							rawResult.close();
						} catch (SQLException e) {
							e.printStackTrace();
						}						
					}
				}
				
				return list;
			}

			@Override
			protected void onPostExecute(List<T> result) {
				if (processor != null) {
					processor.onQueryResulted(result);
				}
			}
		};

		task.execute();
		return new ICancelable() {
			
			@Override
			public void cancel() {
				task.cancel(true);
			}
		};
	}

}
