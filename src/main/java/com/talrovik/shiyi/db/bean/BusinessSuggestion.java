/*
 * Maps one suggestion record to an ORMLite table, with all column names shared as constants. Each
 * new object gets a random UUID string as its primary key and the current time as its report and
 * create dates; SuggestionID and SuggestionNo are ordinary columns, not the key. Most columns are
 * public fields, so they can be set directly as well as through the accessors, and the boolean
 * uploaded column has its own pair.
 */
package com.talrovik.shiyi.db.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.talrovik.shiyi.db.UUIDUtil;

import java.util.Date;

@DatabaseTable(tableName = BusinessSuggestion.TABLE_NAME)
public class BusinessSuggestion extends
		JSonAbleTable<BusinessSuggestion, String> {
	/**
	 * Changing this breaks deserializing instances that were serialized earlier.
	 */
	private static final long serialVersionUID = -4982482200399865218L;
	public static final String TABLE_NAME = "T_Business_Suggestion";
	public static final String C_SUGGESTIONID = "SuggestionID";
	public static final String C_CLIENTID = "ClientID";
	public static final String C_BILLSTATE = "BillState";
	public static final String C_COMPANYID = "CompanyID";
	public static final String C_REPORTDATE = "ReportDate";
	public static final String C_StoreID = "StoreID";
	public static final String C_TITLE = "Title";
	public static final String C_FCONTENT = "FContent";
	public static final String C_NOTE = "Note";
	public static final String C_FNUN1 = "FNun1";
	public static final String C_FNUN2 = "FNun2";
	public static final String C_FDATA1 = "FDate1";
	public static final String C_FDATA2 = "FDate2";
	public static final String C_EXT1 = "Ext1";
	public static final String C_EXT2 = "Ext2";
	public static final String C_EXT3 = "Ext3";
	public static final String C_EXT4 = "Ext4";
	public static final String C_CREATEUSERID = "CreateUserID";
	public static final String C_CREATEUSERNO = "CreateUserNo";
	public static final String C_CREATEUSERNAME = "CreateUserName";
	public static final String C_CREATEDATE = "CreateDate";
	public static final String C_MODIFYUSERID = "ModifyUserID";
	public static final String C_MODIFYUSERNO = "ModifyUserNo";
	public static final String C_MODIFYUSERNAME = "ModifyUserName";
	public static final String C_MODIFYTIME = "ModifyTime";
	public static final String C_APPROVEUSERID = "ApproveUserID";
	public static final String C_UPLOADED = "uploaded";
	public static final String C_SUGGESTIONNO = "SuggestionNo";

	/**
	 * Plain column, not the key: several rows may share one SuggestionID, and an unset one is 0.
	 */
	@DatabaseField(columnName = C_SUGGESTIONID)
	public long SuggestionID;
	@DatabaseField(columnName = C_SUGGESTIONNO)
	public String SuggestionNo;

	/**
	 * Primary key, filled with a new UUID string whenever an object is constructed; ORMLite
	 * overwrites it with the stored key when it loads a row, and createOrUpdate matches on it.
	 */
	@DatabaseField(columnName = C_CLIENTID, id = true)
	public String ClientID = UUIDUtil.getGid();

	/**
	 * The generated table declares 1 as this column's default, but a new Java object holds 0.0
	 * until it is set.
	 */
	@DatabaseField(columnName = C_BILLSTATE, defaultValue = "1")
	public double BillState;

	@DatabaseField(columnName = C_COMPANYID, defaultValue = "0")
	private long companyID;

	/**
	 * Set to the construction time; a loaded row replaces it with the stored date.
	 */
	@DatabaseField(columnName = C_REPORTDATE, dataType = DataType.DATE)
	public Date ReportDate = new Date();

	/**
	 * Primitive long, so an unset store is saved as 0.
	 */
	@DatabaseField(columnName = C_StoreID)
	public long StoreID;

	@DatabaseField(columnName = C_TITLE)
	public String title;

	@DatabaseField(columnName = C_FCONTENT)
	public String fContent;

	@DatabaseField(columnName = C_NOTE)
	public String note;

	/**
	 * Primitive doubles, so unset values are saved as 0 rather than null.
	 */
	@DatabaseField(columnName = C_FNUN1)
	public double fnun1;

	@DatabaseField(columnName = C_FNUN2)
	public double fnun2;

	/**
	 * These two Date fields declare no dataType, so ORMLite uses its default Date mapping.
	 */
	@DatabaseField(columnName = C_FDATA1)
	public Date fdata;

	@DatabaseField(columnName = C_FDATA2)
	public Date fdata2;

	@DatabaseField(columnName = C_EXT1)
	public String ext1;

	@DatabaseField(columnName = C_EXT2)
	public String ext2;

	@DatabaseField(columnName = C_EXT3)
	public String ext3;

	@DatabaseField(columnName = C_EXT4)
	public String ext4;

	@DatabaseField(columnName = C_CREATEUSERID)
	private String createUserID;

	@DatabaseField(columnName = C_CREATEUSERNO)
	public String createUserNo;

	@DatabaseField(columnName = C_CREATEUSERNAME)
	public String createUserName;

	/**
	 * Same construction-time default as ReportDate.
	 */
	@DatabaseField(columnName = C_CREATEDATE, dataType = DataType.DATE)
	public Date createDate = new Date();

	@DatabaseField(columnName = C_MODIFYUSERID)
	public String modifyUserID;

	@DatabaseField(columnName = C_MODIFYUSERNO)
	public String modifyUserNo;

	@DatabaseField(columnName = C_MODIFYUSERNAME)
	public String modifyUserName;

	/**
	 * Modify time is text here while create date is a Date, so the two are stored in different
	 * forms.
	 */
	@DatabaseField(columnName = C_MODIFYTIME)
	public String modifyTime;

	@DatabaseField(columnName = C_APPROVEUSERID)
	public String approveUserID;

	/**
	 * Primitive boolean, so a new object starts as false.
	 */
	@DatabaseField(columnName = C_UPLOADED)
	private boolean uploaded;

	public boolean isUploaded() {
		return uploaded;
	}

	public void setUploaded(boolean uploaded) {
		this.uploaded = uploaded;
	}

	/**
	 * Widens the long id to double; ids above 2^53 lose precision, e.g. 2^53 + 1 comes back as
	 * 2^53.
	 */
	public double getCompanyID() {
		return companyID;
	}

	public void setCompanyID(long companyID) {
		this.companyID = companyID;
	}

	/**
	 * Also widens to double, with the same 2^53 precision limit.
	 */
	public double getSuggestionID() {
		return SuggestionID;
	}

	public void setSuggestionID(long suggestionID) {
		SuggestionID = suggestionID;
	}

	public String getSuggestionNo() {
		return SuggestionNo;
	}

	public void setSuggestionNo(String suggestionNo) {
		SuggestionNo = suggestionNo;
	}

	public String getClientID() {
		return ClientID;
	}

	/**
	 * Replacing the key makes the next createOrUpdate address a different row.
	 */
	public void setClientID(String clientID) {
		ClientID = clientID;
	}

	/**
	 * Returns 0.0 on a new object, not the column default of 1.
	 */
	public double getBillState() {
		return BillState;
	}

	public void setBillState(double billState) {
		BillState = billState;
	}

	public Date getReportDate() {
		return ReportDate;
	}

	/**
	 * Keeps the caller's reference; passing null clears the column on the next save.
	 */
	public void setReportDate(Date reportDate) {
		ReportDate = reportDate;
	}

	public long getStoreID() {
		return StoreID;
	}

	public void setStoreID(long supermarketID) {
		StoreID = supermarketID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFContent() {
		return fContent;
	}

	public void setFContent(String fContent) {
		this.fContent = fContent;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getCreateUserID() {
		return createUserID;
	}

	public void setCreateUserID(String createUserID) {
		this.createUserID = createUserID;
	}

	public String getCreateUserNo() {
		return createUserNo;
	}

	public void setCreateUserNo(String createUserNo) {
		this.createUserNo = createUserNo;
	}

	public String getCreateUserName() {
		return createUserName;
	}

	public void setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
	}

	/**
	 * Returns the Date itself, so changing it changes this record.
	 */
	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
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

	public String getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getApproveUserID() {
		return approveUserID;
	}

	public void setApproveUserID(String approveUserID) {
		this.approveUserID = approveUserID;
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
	 * fdata maps to the FDate1 column and fdata2 to FDate2.
	 */
	public Date getFdata() {
		return fdata;
	}

	public void setFdata(Date fdata) {
		this.fdata = fdata;
	}

	public Date getFdata2() {
		return fdata2;
	}

	public void setFdata2(Date fdata2) {
		this.fdata2 = fdata2;
	}

}
