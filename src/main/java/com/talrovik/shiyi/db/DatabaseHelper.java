/*
 * Creates the schema by running TableUtils.createTable for each class in TABLES, in array order.
 * When the version rises, it drops every one of those tables and creates them again, so an upgrade
 * discards all stored rows. Failures in these steps and in getDao are rethrown as
 * RuntimeException, so callers handle no checked SQLException.
 */
package com.talrovik.shiyi.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.talrovik.cuxiao.db.bean.BaiduinSendInfo;
import com.talrovik.cuxiao.db.bean.BusinessNotice;
import com.talrovik.cuxiao.db.bean.BusinessSalesReport;
import com.talrovik.cuxiao.db.bean.BusinessSalesReportDetail;
import com.talrovik.cuxiao.db.bean.CompGoods;
import com.talrovik.cuxiao.db.bean.CompGoodsPhoto;
import com.talrovik.cuxiao.db.bean.UpCompGoods;
import com.talrovik.shiyi.db.bean.BaseCategory;
import com.talrovik.shiyi.db.bean.BaseGoods;
import com.talrovik.shiyi.db.bean.BusTryCloth;
import com.talrovik.shiyi.db.bean.BusinessSuggestion;
import com.talrovik.shiyi.db.bean.BusinessSuggestionPhoto;
import com.talrovik.shiyi.db.bean.SysAssist;

import java.sql.SQLException;

/**
 * The local database. Its tables are created on first open; an upgrade drops and recreates them.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * Renaming opens a new, empty database file; the old one is not read.
	 */
	private static final String DATABASE_NAME = "shiyi.db";
	/**
	 * Raising this makes the next open run onUpgrade, which empties every table in TABLES.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * CompGoods comes before UpCompGoods, whose CompGoodsID column refers to it.
	 */
	private static final Class<?>[] TABLES = { BaseGoods.class, BaseCategory.class,
			SysAssist.class, BusTryCloth.class, BusinessSuggestion.class,
			BusinessSuggestionPhoto.class, BusinessNotice.class, BusinessSalesReport.class,
			BusinessSalesReportDetail.class, CompGoods.class, CompGoodsPhoto.class,
			UpCompGoods.class, BaiduinSendInfo.class };

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			// A failure partway leaves the tables made so far in place and stops the loop.
			for (Class<?> table : TABLES) {
				TableUtils.createTable(connectionSource, table);
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		try {
			for (Class<?> table : TABLES) {
				// true tells dropTable to ignore errors, so a table that was never created does
				// not stop the drop.
				TableUtils.dropTable(connectionSource, table, true);
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		// Called on the same connection source, so the recreated tables land in the database being
		// upgraded.
		onCreate(database, connectionSource);
	}

	/**
	 * A failure to build the DAO is thrown as a RuntimeException.
	 */
	@Override
	public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) {
		try {
			return super.getDao(clazz);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
