/*
 * Static helpers over ORMLite DAOs fetched from the application's database helper: a batch
 * create-or-update that counts changed rows, a lookup of a column's largest value, and a check of
 * whether a bean's id already has a row.
 */
package com.talrovik.shiyi.db;

import com.j256.ormlite.dao.Dao;
import com.talrovik.shiyi.CuApp;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

public class DBUtil {

	/**
	 * 将JSOn对象保存到数据库中
	 * 
	 */

	public static <T> int insertDataToDB(final ArrayList<T> beanList,
			final Class<T> clazz) throws Exception {
		int rows = 0;
		// An empty list returns 0 without touching the database.
		if (!beanList.isEmpty()) {
			final Dao<T, ?> dao = CuApp.me.getDatabaseHelper().getDao(clazz);
			Callable<Integer> callable = new Callable<Integer>() {
				@Override
				public Integer call() throws Exception {
					int rows = 0;
					for (T bean : beanList) {
						Dao.CreateOrUpdateStatus status = dao
								.createOrUpdate(bean);
						rows += status.getNumLinesChanged();
					}
					return rows;
				}
			};
			// callBatchTasks runs the whole loop as one batch; three beans that each change one
			// row give 3.
			rows = dao.callBatchTasks(callable);
		}
		return rows;
	}

	public static <T> String getColumnMaxValue(final Class<T> clazz,
			String modifyDateColumnName) throws SQLException {
		Dao<T, String> dao = CuApp.me.getDatabaseHelper().getDao(clazz);
		String[] values = null;
		String result = null;
		// descending order, so the first row holds the largest value
		values = dao.queryBuilder().orderBy(modifyDateColumnName, false)
				.selectColumns(modifyDateColumnName).queryRawFirst();
		// With no rows the raw result is null, so null is returned.
		if (values != null && values.length > 0) {
			result = values[0];
		}
		return result;
	}

	public static <T> boolean existInDB(final Class<T> clazz, final T t)
			throws SQLException {
		Dao<T, ?> dao = CuApp.me.getDatabaseHelper().getDao(clazz);
		T bean = dao.queryForSameId(t);
		return bean != null;
	}

}
