/*
 * Maps one try-on record to an ORMLite table: which goods were tried, how many times, on what
 * date, and who uploaded it. The key is generated by the database, so a new record gets its id
 * only when it is inserted. modifyTime starts at the construction time, and toString shows only
 * the try date.
 */
package com.talrovik.shiyi.db.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable()
public class BusTryCloth extends JSonAbleTable<BusTryCloth, Long> {
	/**
	 * Changing this breaks deserializing instances that were serialized earlier.
	 */
	private static final long serialVersionUID = 8237155160396866072L;

	public static final String TABLE_NAME = "T_bus_TryCloth";
	public static final String C_CLOTHID = "ClothID";
	public static final String C_ORGID = "OrgID";
	public static final String C_GOODSNO = "GoodsNo";
	public static final String C_TRYCLOTHDATE = "TryClothDate";
	public static final String C_TRYNUM = "TryNum";
	public static final String C_UPPERSON = "UpPerson";
	public static final String C_UPLOADTIME = "Uploadtime";
	public static final String C_GOODSSTYLE = "GoodsStyle";
	public static final String C_COMPANYID = "COMPANYID";
	public static final String C_GOODSNAME = "GoodsName";
	public static final String C_MODIFYUSER = "ModifyUser";
	public static final String C_MODIFYTIME = "ModifyTime";

	/**
	 * Database-generated key; it is 0 on a new object until the insert assigns one.
	 */
	@DatabaseField(columnName = C_CLOTHID, generatedId = true)
	private long clothID;
	@DatabaseField(columnName = C_MODIFYUSER)
	private String modifyUser;

	@DatabaseField(columnName = C_GOODSSTYLE)
	private String goodsStyle;
	@DatabaseField(columnName = C_GOODSNAME)
	private String goodsName;
	/**
	 * Primitive long, so an unset company is saved as 0.
	 */
	@DatabaseField(columnName = C_COMPANYID)
	private long companyID;
	@DatabaseField(columnName = C_ORGID)
	private long orgID;
	@DatabaseField(columnName = C_GOODSNO)
	private String goodsNo;
	/**
	 * The try date is kept as text, so comparing or sorting dates works on characters.
	 */
	@DatabaseField(columnName = C_TRYCLOTHDATE)
	private String tryClothDate;
	/**
	 * Primitive int, so an unset count is saved as 0.
	 */
	@DatabaseField(columnName = C_TRYNUM)
	private int tryNum;
	@DatabaseField(columnName = C_UPPERSON)
	private String upPerson;
	/**
	 * Nullable date; it stays null until setUploadtime is called.
	 */
	@DatabaseField(columnName = C_UPLOADTIME, canBeNull = true, dataType = DataType.DATE)
	private Date uploadTime;

	/**
	 * Set to the current time at construction; rows read from the database overwrite it with the
	 * stored value.
	 */
	@DatabaseField(columnName = C_MODIFYTIME, dataType = DataType.DATE)
	private Date modifyTime = new Date();

	public Date getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(Date modifyTime) {
		this.modifyTime = modifyTime;
	}

	public long getCompanyID() {
		return companyID;
	}

	public void setCompanyID(long companyID) {
		this.companyID = companyID;
	}

	public long getClothID() {
		return clothID;
	}

	public void setClothID(long clothID) {
		this.clothID = clothID;
	}

	public String getGoodsNo() {
		return goodsNo;
	}

	public void setGoodsNo(String goodsNo) {
		this.goodsNo = goodsNo;
	}

	public String getTryClothDate() {
		return tryClothDate;
	}

	public void setTryClothDate(String tryClothDate) {
		this.tryClothDate = tryClothDate;
	}

	public int getTryNum() {
		return tryNum;
	}

	public void setTryNum(int tryNum) {
		this.tryNum = tryNum;
	}

	public String getUpPerson() {
		return upPerson;
	}

	public void setUpPerson(String upPerson) {
		this.upPerson = upPerson;
	}

	public long getOrgID() {
		return orgID;
	}

	public void setOrgID(long orgID) {
		this.orgID = orgID;
	}

	public Date getUploadTime() {
		return uploadTime;
	}

	/**
	 * Stores the caller's Date reference, not a copy.
	 */
	public void setUploadtime(Date upDate) {
		this.uploadTime = upDate;
	}

	public String getGoodsStyle() {
		return goodsStyle;
	}

	public void setGoodsStyle(String goodsStyle) {
		this.goodsStyle = goodsStyle;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getModifyUser() {
		return modifyUser;
	}

	public void setModifyUser(String modifyUser) {
		this.modifyUser = modifyUser;
	}

	/**
	 * Returns only the try date string, which is null when it was never set.
	 */
	@Override
	public String toString() {
		return tryClothDate;
	}

}
