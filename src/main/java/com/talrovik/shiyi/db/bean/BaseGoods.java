/*
 * Maps one goods row of an ORMLite table to a Java bean, with every column name held as a public
 * constant so the annotations and query code share one spelling. The goods id is a caller-supplied
 * primary key, so createOrUpdate updates the row whose id matches and inserts one otherwise.
 * Besides the persisted columns, the bean can carry a report detail object that callers attach and
 * read back but that is never stored.
 */
package com.talrovik.shiyi.db.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.talrovik.cuxiao.db.bean.BusinessSalesReportDetail;

import java.util.Date;

/**
 * The table name comes from TABLE_NAME; changing it points the class at a different table.
 */
@DatabaseTable(tableName = BaseGoods.TABLE_NAME)
public class BaseGoods extends JSonAbleTable<BaseGoods, Long> {

	/**
	 * Changing this value makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 6192536177606634649L;
	public static final String TABLE_NAME = "T_Base_Goods";
	/**
	 * Each column constant is used by a field annotation below, so editing a value renames the
	 * column that field maps to and breaks stored data or queries that use the old name.
	 */
	public static final String C_GOODSID = "GoodsID";
	public static final String C_COMPANYID = "CompanyID";
	public static final String C_GOODSNO = "GoodsNo";
	public static final String C_GOODSBARCODE = "GoodsBarcode";
	public static final String C_GOODSNAME = "GoodsName";
	public static final String C_GOODSSIMPNAME = "GoodsSimpName";
	public static final String C_GOODSHELPCODE = "GoodsHelpCode";
	public static final String C_CATEGORYID = "CategoryID";
	public static final String C_GOODSUNIIT = "GoodsUnit";
	public static final String C_UNITPRICE = "UnitPrice";
	public static final String C_BRAND = "Brand";
	public static final String C_BRANDNAME = "BrandName";
	public static final String C_EXT1 = "Ext1";
	public static final String C_EXT2 = "Ext2";
	public static final String C_EXT3 = "Ext3";
	public static final String C_EXT4 = "Ext4";
	public static final String C_FNUN1 = "FNun1";
	public static final String C_FNUN2 = "FNun2";
	public static final String C_FDATE1 = "FDate1";
	public static final String C_FDATE2 = "FDate2";
	public static final String C_MODIFYUSERID = "ModifyUserID";
	public static final String C_MODIFYUSERNO = "ModifyUserNo";
	public static final String C_MODIFYUSERNAME = "ModifyUserName";
	public static final String C_MODIFYTIME = "ModifyTime";
	public static final String C_NOTE = "Note";
	public static final String C_CATEGORYNAME = "CategoryName";
	public static final String C_GOODSSTYLE = "GoodsStyle";

	/**
	 * Primary key set by the caller rather than generated; an id that was never set stays 0 and is
	 * saved under key 0.
	 */
	@DatabaseField(id = true, columnName = C_GOODSID, canBeNull = false)
	private long goodsID;
	@DatabaseField(columnName = C_GOODSNO)
	private String goodsNo;
	@DatabaseField(columnName = C_GOODSBARCODE)
	private String goodsBarcode;
	@DatabaseField(columnName = C_GOODSNAME)
	private String goodsName;
	/**
	 * The generated table declares 0 as this column's default.
	 */
	@DatabaseField(columnName = C_COMPANYID, defaultValue = "0")
	private long companyID;
	@DatabaseField(columnName = C_GOODSSIMPNAME)
	private String goodsSimpName;
	@DatabaseField(columnName = C_GOODSHELPCODE)
	private String goodsHelpCode;
	@DatabaseField(columnName = C_CATEGORYID, defaultValue = "0")
	private long categoryID;
	@DatabaseField(columnName = C_GOODSUNIIT)
	private String goodsUnit;
	/**
	 * Stored as a double, so prices are binary fractions; 0.1 is not held exactly.
	 */
	@DatabaseField(columnName = C_UNITPRICE, defaultValue = "0")
	private double unitPrice;
	@DatabaseField(columnName = C_BRAND)
	private String brand;
	@DatabaseField(columnName = C_EXT1)
	private String ext1;
	@DatabaseField(columnName = C_EXT2)
	private String ext2;
	@DatabaseField(columnName = C_EXT3)
	private String ext3;
	@DatabaseField(columnName = C_EXT4)
	private String ext4;
	/**
	 * Primitive doubles, so an unset value is saved as 0 rather than null.
	 */
	@DatabaseField(columnName = C_FNUN1)
	private double fnun1;
	@DatabaseField(columnName = C_FNUN2)
	private double fnun2;
	/**
	 * Both date fields are mapped explicitly as DATE; a null Date leaves the column null.
	 */
	@DatabaseField(columnName = C_FDATE1, dataType = DataType.DATE)
	private Date fdate1;
	@DatabaseField(columnName = C_FDATE2, dataType = DataType.DATE)
	private Date fdate2;
	@DatabaseField(columnName = C_MODIFYUSERID)
	private String modifyUserID;
	@DatabaseField(columnName = C_MODIFYUSERNO)
	private String modifyUserNo;
	@DatabaseField(columnName = C_MODIFYUSERNAME)
	private String modifyUserName;
	/**
	 * Kept as text, so sorting on this column, as getColumnMaxValue does for whatever column it is
	 * given, compares characters rather than times.
	 */
	@DatabaseField(columnName = C_MODIFYTIME)
	private String modifyTime;
	@DatabaseField(columnName = C_NOTE)
	private String note;
	/**
	 * Category and brand names are plain columns next to their ids; nothing here keeps them in
	 * step with categoryID or brand.
	 */
	@DatabaseField(columnName = C_CATEGORYNAME)
	private String categoryName;
	@DatabaseField(columnName = C_BRANDNAME)
	private String brandName;
	@DatabaseField(columnName = C_GOODSSTYLE)
	private String goodsStyle;

	/**
	 * 缓存变量
	 */
	private BusinessSalesReportDetail mReportDetail;

	public String getGoodsStyle() {
		return goodsStyle;
	}

	public void setGoodsStyle(String goodsStyle) {
		this.goodsStyle = goodsStyle;
	}

	/**
	 * Returns 0 when no company was set, matching the column default.
	 */
	public long getCompanyID() {
		return companyID;
	}

	public void setCompanyID(long companyID) {
		this.companyID = companyID;
	}

	public long getGoodsID() {
		return goodsID;
	}

	/**
	 * A new id makes the next createOrUpdate address a different row instead of changing this
	 * row's key.
	 */
	public void setGoodsID(long goodsID) {
		this.goodsID = goodsID;
	}

	public String getGoodsNo() {
		return goodsNo;
	}

	public void setGoodsNo(String goodsNo) {
		this.goodsNo = goodsNo;
	}

	public String getGoodsBarcode() {
		return goodsBarcode;
	}

	public void setGoodsBarcode(String goodsBarcode) {
		this.goodsBarcode = goodsBarcode;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsSimpName() {
		return goodsSimpName;
	}

	public void setGoodsSimpName(String goodsSimpName) {
		this.goodsSimpName = goodsSimpName;
	}

	public String getGoodsHelpCode() {
		return goodsHelpCode;
	}

	public void setGoodsHelpCode(String goodsHelpCode) {
		this.goodsHelpCode = goodsHelpCode;
	}

	public long getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(long categoryID) {
		this.categoryID = categoryID;
	}

	public String getGoodsUnit() {
		return goodsUnit;
	}

	public void setGoodsUnit(String goodsUnit) {
		this.goodsUnit = goodsUnit;
	}

	public double getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(double unitPrice) {
		this.unitPrice = unitPrice;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getExt1() {
		return ext1;
	}

	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}

	public String getExt2() {
		return ext2;
	}

	public void setExt2(String ext2) {
		this.ext2 = ext2;
	}

	public String getExt3() {
		return ext3;
	}

	public void setExt3(String ext3) {
		this.ext3 = ext3;
	}

	public String getExt4() {
		return ext4;
	}

	public void setExt4(String ext4) {
		this.ext4 = ext4;
	}

	public double getFnun1() {
		return fnun1;
	}

	public void setFnun1(double fnun1) {
		this.fnun1 = fnun1;
	}

	public double getFnun2() {
		return fnun2;
	}

	public void setFnun2(double fnun2) {
		this.fnun2 = fnun2;
	}

	/**
	 * Returns the stored Date itself, so changing it changes this bean.
	 */
	public Date getFdate1() {
		return fdate1;
	}

	/**
	 * Keeps the caller's Date reference, not a copy.
	 */
	public void setFdate1(Date fdate1) {
		this.fdate1 = fdate1;
	}

	public Date getFdate2() {
		return fdate2;
	}

	public void setFdate2(Date fdate2) {
		this.fdate2 = fdate2;
	}

	public String getModifyUserID() {
		return modifyUserID;
	}

	public void setModifyUserID(String modifyUserID) {
		this.modifyUserID = modifyUserID;
	}

	public String getModifyUserNo() {
		return modifyUserNo;
	}

	public void setModifyUserNo(String modifyUserNo) {
		this.modifyUserNo = modifyUserNo;
	}

	public String getModifyUserName() {
		return modifyUserName;
	}

	public void setModifyUserName(String modifyUserName) {
		this.modifyUserName = modifyUserName;
	}

	/**
	 * Returns the text exactly as stored; no parsing is done.
	 */
	public String getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	/**
	 * The detail field has no column annotation, so it is never saved and is null on beans loaded
	 * from the database.
	 */
	public void setReportDetail(BusinessSalesReportDetail detail) {
		this.mReportDetail = detail;
	}

	/**
	 * Returns null until setReportDetail has been called on this same instance.
	 */
	public BusinessSalesReportDetail getReportDetail() {
		return mReportDetail;
	}

}
