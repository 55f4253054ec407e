/*
 * Maps one goods record of T_Base_CompGoods through ORMLite: its ID, code, category, name,
 * company, a start and end day, and a modify time. The primary key compGoodsID is a plain id, not
 * generated, so the caller must set it before the row is created. Day and time values are kept as
 * strings, and all members are plain accessors.
 */
package com.talrovik.cuxiao.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.talrovik.shiyi.db.bean.JSonAbleTable;

/** 商品信息
 * @title=CompGoods 
 *
 */
@DatabaseTable(tableName = "T_Base_CompGoods")
public class CompGoods extends JSonAbleTable<CompGoods, Long> {

	public final static String TABLE_NAME = "T_Base_CompGoods";
	public final static String C_COMPGOODSID = "CompGoodsID";
	public final static String C_COMPGOODSNO = "CompGoodsNo";
	public final static String C_CATEGORYID = "CategoryID";
	public final static String C_GOODSNAME = "GoodsName";
	public final static String C_COMPANYID = "CompanyID";
	public final static String C_STARDAY = "Starday";
	public final static String C_ENDDAY = "Endday";
	public final static String C_MODIFYTIME = "ModifyTime";

	private static final long serialVersionUID = 8420288610375923586L;

	/** 商品ID */
	@DatabaseField(columnName = C_COMPGOODSID, id = true)
	private long compGoodsID;
	/** 商品编码 */
	@DatabaseField(columnName = C_COMPGOODSNO)
	private String compGoodsNo;
	/** 商品类别ID */
	@DatabaseField(columnName = C_CATEGORYID, defaultValue = "0")
	private long categoryID;
	/**
	 * goodsName has no column default, while companyID and categoryID default to 0.
	 */
	@DatabaseField(columnName = C_GOODSNAME)
	private String goodsName;
	@DatabaseField(columnName = C_COMPANYID, defaultValue = "0")
	private long companyID;
	/**
	 * Starday and Endday are strings, so any ordering or range check on them depends on the text
	 * format the caller writes.
	 */
	@DatabaseField(columnName = C_STARDAY)
	private String starday;
	@DatabaseField(columnName = C_ENDDAY)
	private String endday;
	@DatabaseField(columnName = C_MODIFYTIME)
	private String modifyTime;

	public long getCompGoodsID() {
		return compGoodsID;
	}

	/**
	 * This is the row key. With id = true and no generation, objects with the same value address
	 * the same row, and an unset value leaves 0 as the key.
	 */
	public void setCompGoodsID(long compGoodsID) {
		this.compGoodsID = compGoodsID;
	}

	public String getCompGoodsNo() {
		return compGoodsNo;
	}

	public void setCompGoodsNo(String compGoodsNo) {
		this.compGoodsNo = compGoodsNo;
	}

	public long getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(long categoryID) {
		this.categoryID = categoryID;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public long getCompanyID() {
		return companyID;
	}

	public void setCompanyID(long companyID) {
		this.companyID = companyID;
	}

	public String getStarday() {
		return starday;
	}

	public void setStarday(String starday) {
		this.starday = starday;
	}

	public String getEndday() {
		return endday;
	}

	public void setEndday(String endday) {
		this.endday = endday;
	}

	public String getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}
}
