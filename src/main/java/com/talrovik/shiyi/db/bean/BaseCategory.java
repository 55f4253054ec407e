package com.talrovik.shiyi.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/***
 * 商品类别表
 */
@DatabaseTable(tableName = BaseCategory.TABLE_NAME)
public class BaseCategory extends JSonAbleTable<BaseCategory, Long> {

	private static final long serialVersionUID = 3418843367601551729L;
	public static final String TABLE_NAME = "T_Base_Category";
	/**
	 * fill reads these columns under upper-cased keys, e.g. "CategoryName" as "CATEGORYNAME".
	 */
	public static final String C_CATEGORYID = "CategoryID";
	public static final String C_CATEGORYNAME = "CategoryName";
	public static final String C_COMPANYID = "CompanyID";
	public static final String C_MODIFYTIME = "ModifyTime";

	/**
	 * Not generated: the id comes with the downloaded row, and rows are matched on it.
	 */
	@DatabaseField(columnName = C_CATEGORYID, id = true)
	private long categoryID;
	@DatabaseField(columnName = C_CATEGORYNAME)
	private String categoryName;
	@DatabaseField(columnName = C_COMPANYID, defaultValue = "0")
	private long companyID;
	/**
	 * Stored as text; the newest value is taken as the start of the next update.
	 */
	@DatabaseField(columnName = C_MODIFYTIME)
	private String modifyTime;

	/**
	 * 无参构造函数
	 */
	public BaseCategory() {
	}

	public long getCategoryID() {
		return categoryID;
	}

	public String getCategoryName() {
		return categoryName;
	}
}
