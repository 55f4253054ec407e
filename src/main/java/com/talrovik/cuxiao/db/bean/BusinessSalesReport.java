/*
 * Maps the header of a sales report in T_Business_SalesReport through ORMLite: company, store,
 * note, creator, modifier and approver details, spare text, number and date slots, and a bill
 * state. The row is keyed by a client-side string ID set from UUIDUtil.getGid() at construction,
 * while the numeric SalesReportID is a separate required column. Bill state is stored as a raw
 * int, and the nested BillStateEnum converts between that int and two named states through
 * getBillState and setBillState. The other members are plain accessors.
 */
package com.talrovik.cuxiao.db.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.talrovik.shiyi.db.UUIDUtil;
import com.talrovik.shiyi.db.bean.JSonAbleTable;

import java.util.Date;

/**
 * 商店报表
 * 
 */
@DatabaseTable(tableName = BusinessSalesReport.TABLE_NAME)
public class BusinessSalesReport extends JSonAbleTable<BusinessSalesReport, String> {

	public final static String TABLE_NAME = "T_Business_SalesReport";

	public final static String C_CLIENTID = "ClientID";
	public final static String C_COMPANYID = "CompanyID";
	public final static String C_SALESREPORTID = "SalesReportID";
	public final static String C_SALESREPORTNO = "SalesReportNo";
	public final static String C_STOREID = "StoreID";
	public final static String C_STORENO = "StoreNo";
	public final static String C_STORENAME = "StoreName";
	public final static String C_NOTE = "Note";

	public final static String C_CREATEUSERID = "CreateUserID";
	public final static String C_CREATEUSERNO = "CreateUserNo";
	public final static String C_CREATEUSERNAME = "CreateUserName";
	/**
	 * Creation and modification times are stored as strings (createDate, modifyTime), while
	 * ApproveDate, FDate1 and FDate2 use Date fields with DataType.DATE, so the two groups need
	 * different handling when filtering or sorting.
	 */
	public final static String C_CREATEDATE = "CreateDate";

	public final static String C_MODIFYUSERID = "ModifyUserID";
	public final static String C_MODIFYUSERNO = "ModifyUserNo";
	public final static String C_MODIFYUSERNAME = "ModifyUserName";
	public final static String C_MODIFYTIME = "ModifyTime";

	public final static String C_APPROVEUSERID = "ApproveUserID";
	public final static String C_APPROVEUSERNO = "ApproveUserNo";
	public final static String C_APPROVEUSERNAME = "ApproveUserName";
	/**
	 * This column maps to the public field approverDate, so it can be written directly as well as
	 * through setApproverDate.
	 */
	public final static String C_APPROVEDATE = "ApproveDate";

	public final static String C_EXT1 = "Ext1";
	public final static String C_EXT2 = "Ext2";
	public final static String C_EXT3 = "Ext3";
	public final static String C_EXT4 = "Ext4";
	public final static String C_FNUN1 = "FNun1";
	public final static String C_FNUN2 = "FNun2";
	public final static String C_FDATE1 = "FDate1";
	public final static String C_FDATE2 = "FDate2";
	/**
	 * Holds the int code of a BillStateEnum value; a row never given a state stores 0.
	 */
	public final static String C_BILLSTATE = "BillState";

	/** 客户端ID */
	@DatabaseField(columnName = C_CLIENTID, id = true)
	private String clientID = UUIDUtil.getGid();
	/** 公司ID */
	@DatabaseField(columnName = C_COMPANYID, defaultValue = "0")
	private long companyID;
	
	/** 主键ID */
	@DatabaseField(columnName = C_SALESREPORTID, canBeNull = false)
	private long salesReportID;
	/** 销售报表单号 */
	@DatabaseField(columnName = C_SALESREPORTNO)
	private String salesReportNo;
	/** 仓库ID */
	@DatabaseField(columnName = C_STOREID)
	private long storeID;
	/** 仓库编号 */
	@DatabaseField(columnName = C_STORENO)
	private String storeNo;
	/** 库房名称或中文名称 */
	@DatabaseField(columnName = C_STORENAME)
	private String storeName;
	/** 备注 */
	@DatabaseField(columnName = C_NOTE)
	private String note;

	/** 创建人 */
	@DatabaseField(columnName = C_CREATEUSERID)
	private String createUserID;
	/** 创建人员工号 */
	@DatabaseField(columnName = C_CREATEUSERNO)
	private String createUserNo;
	/** 创建人姓名 */
	@DatabaseField(columnName = C_CREATEUSERNAME)
	private String createUserName;
	/** 创建日期 */
	@DatabaseField(columnName = C_CREATEDATE)
	private String createDate;

	/** 修改人 */
	@DatabaseField(columnName = C_MODIFYUSERID)
	private String modifyUserID;
	/** 修改人员工号 */
	@DatabaseField(columnName = C_MODIFYUSERNO)
	private String modifyUserNo;
	/** 修改人姓名 */
	@DatabaseField(columnName = C_MODIFYUSERNAME)
	private String modifyUserName;
	/** 修改日期 */
	@DatabaseField(columnName = C_MODIFYTIME)
	private String modifyTime;

	/** 主管审批人 */
	@DatabaseField(columnName = C_APPROVEUSERID)
	private String approveUserID;
	/** 主管工号 */
	@DatabaseField(columnName = C_APPROVEUSERNO)
	private String approveUserNo;
	/** 审批人 */
	@DatabaseField(columnName = C_APPROVEUSERNAME)
	private String approveUserName;
	/** 审批日期 */
	@DatabaseField(columnName = C_APPROVEDATE, dataType = DataType.DATE)
	public Date approverDate;

	/** 备注1 */
	@DatabaseField(columnName = C_EXT1)
	private String ext1;
	/** 备注2 */
	@DatabaseField(columnName = C_EXT2)
	private String ext2;
	/** 备注3 */
	@DatabaseField(columnName = C_EXT3)
	private String ext3;
	/** 备注4 */
	@DatabaseField(columnName = C_EXT4)
	private String ext4;
	/** 金额1 */
	@DatabaseField(columnName = C_FNUN1)
	private double fnun1;
	/** 金额2 */
	@DatabaseField(columnName = C_FNUN2)
	private double fnun2;
	/** 日期1 */
	@DatabaseField(columnName = C_FDATE1, dataType = DataType.DATE)
	private Date fdate1;
	/** 日期2 */
	@DatabaseField(columnName = C_FDATE2, dataType = DataType.DATE)
	private Date fdate2;
	/** 单据状态，取值见 BillStateEnum */
	@DatabaseField(columnName = C_BILLSTATE)
	private int billState;
	
	/**
	 * Translates the stored int back to the enum by comparing against literal codes: 1010 gives
	 * stateNew, 1020 gives stateChecked, and any other value, including the 0 of a fresh object,
	 * gives null, so callers must null-check. The literals must match the codes in BillStateEnum,
	 * and a new state needs a new branch here too.
	 */
	public BillStateEnum getBillState() {
		if (this.billState == 1010) {
			return BillStateEnum.stateNew;
		} else if (this.billState == 1020) {
			return BillStateEnum.stateChecked;
		}
		return null;
	}
	
	/**
	 * Each constant carries the int code written to the BillState column. getValue exposes it for
	 * setBillState and for queries, e.g. BillState equal to stateChecked.getValue(), which is
	 * 1020.
	 */
	public enum BillStateEnum {
		stateNew(1010), stateChecked(1020);

		private int state;

		private BillStateEnum(int state) {
			this.state = state;
		}

		public int getValue() {
			return state;
		}
	}

	/**
	 * Stores the enum's int code. For example, setBillState(BillStateEnum.stateNew) writes 1010,
	 * which getBillState maps back to stateNew. Passing null throws NullPointerException from
	 * getValue, so the state cannot be cleared through this method.
	 */
	public void setBillState(BillStateEnum billState) {
		this.billState = billState.getValue();
	}

	public long getCompanyID() {
		return companyID;
	}

	public void setCompanyID(long companyID) {
		this.companyID = companyID;
	}

	public long getSalesReportID() {
		return salesReportID;
	}

	/**
	 * The SalesReportID column is declared not null, but as a primitive long it is 0 until set. It
	 * is separate from the ClientID key.
	 */
	public void setSalesReportID(long salesReportID) {
		this.salesReportID = salesReportID;
	}

	public String getSalesReportNo() {
		return salesReportNo;
	}

	public void setSalesReportNo(String salesReportNo) {
		this.salesReportNo = salesReportNo;
	}

	public String getClientID() {
		return clientID;
	}

	/**
	 * Replaces the key set at construction; changing it after the row is saved makes later updates
	 * target a different row.
	 */
	public void setClientID(String clientID) {
		this.clientID = clientID;
	}

	public long getStoreID() {
		return storeID;
	}

	/**
	 * The parameter is named _storeId, so the assignment needs no this qualifier.
	 */
	public void setStoreID(long _storeId) {
		storeID = _storeId;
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

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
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

	public String getApproveUserNo() {
		return approveUserNo;
	}

	public void setApproveUserNo(String approveUserNo) {
		this.approveUserNo = approveUserNo;
	}

	public String getApproveUserName() {
		return approveUserName;
	}

	public void setApproveUserName(String approveUserName) {
		this.approveUserName = approveUserName;
	}

	public Date getApproverDate() {
		return approverDate;
	}

	/**
	 * Writes the same public field that backs the ApproveDate column.
	 */
	public void setApproverDate(Date approverDate) {
		this.approverDate = approverDate;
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

	/**
	 * Primitive double, so an unset amount is stored as 0.0 rather than null; the same holds for
	 * fnun2.
	 */
	public void setFnun1(double fnun1) {
		this.fnun1 = fnun1;
	}

	public double getFnun2() {
		return fnun2;
	}

	public void setFnun2(double fnun2) {
		this.fnun2 = fnun2;
	}

	public Date getFdate1() {
		return fdate1;
	}

	public void setFdate1(Date fdate1) {
		this.fdate1 = fdate1;
	}

	public Date getFdate2() {
		return fdate2;
	}

	public void setFdate2(Date fdate2) {
		this.fdate2 = fdate2;
	}

	public String getStoreNo() {
		return storeNo;
	}

	/**
	 * Store number and name sit alongside storeID. Nothing here keeps the three consistent, so
	 * callers set them together.
	 */
	public void setStoreNo(String storeNo) {
		this.storeNo = storeNo;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

}
