/*
 * Maps one line of a sales report in T_Business_SalesReportDetail through ORMLite: the goods item,
 * its sales and stock counts, sale and actual prices, a note and spare text, number and date
 * slots. Each row is keyed by a client-side string ID set from UUIDUtil.getGid() at construction.
 * It carries the numeric SalesReportID column and also a string REPORTCLIENTID. All members are
 * plain accessors over the annotated fields.
 */
package com.talrovik.cuxiao.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.talrovik.shiyi.db.UUIDUtil;
import com.talrovik.shiyi.db.bean.JSonAbleTable;

import java.util.Date;

/**
 * 门店报表明细
 * 
 */
@DatabaseTable(tableName = BusinessSalesReportDetail.TABLE_NAME)
public class BusinessSalesReportDetail extends JSonAbleTable<BusinessSalesReportDetail, String> {

	public final static String TABLE_NAME = "T_Business_SalesReportDetail";

	public final static String C_CLIENTID = "ClientID";
	public final static String C_COMPANYID = "CompanyID";
	public final static String C_SALESREPORTDETAILID = "SalesReportDetailID";
	/**
	 * Same column name string as BusinessSalesReport.C_SALESREPORTID.
	 */
	public final static String C_SALESREPORTID = "SalesReportID";
	/**
	 * This name is all upper case, as are SALEPRICE and TRUEPRICE, unlike the other columns;
	 * queries must use the constants.
	 */
	public final static String C_REPORTCLIENTID = "REPORTCLIENTID";
	public final static String C_GOODSID = "GoodsID";
	public final static String C_SALESNUM = "SalesNum";
	public final static String C_STORENUM = "StoreNum";
	public final static String C_NOTE = "Note";
	public final static String C_EXT1 = "Ext1";
	public final static String C_EXT2 = "Ext2";
	public final static String C_EXT3 = "Ext3";
	public final static String C_EXT4 = "Ext4";
	public final static String C_FNUN1 = "FNun1";
	/**
	 * This constant is spelled FNUM but holds "FNun2", matching C_FNUN1's "FNun1". The Java fields
	 * are fnum1 and fnum2, so only the column strings use FNun.
	 */
	public final static String C_FNUM2 = "FNun2";
	public final static String C_FDATE1 = "FDate1";
	public final static String C_FDATE2 = "FDate2";
	public final static String C_SALEPRICE="SALEPRICE";
	public final static String C_TRUEPRICE="TRUEPRICE";
	/** 客户端ID */
	@DatabaseField(columnName = C_CLIENTID, id = true)
	private String clientID = UUIDUtil.getGid();
	/** 公司ID */
	@DatabaseField(columnName = C_COMPANYID, defaultValue = "0")
	private long companyID;
	/** 主键ID id */
	@DatabaseField(columnName = C_SALESREPORTDETAILID)
	private long salesReportDetailID;
	/** 主表ID */
	@DatabaseField(columnName = C_SALESREPORTID)
	private long salesReportID;

	/** 客户端报货ID */
	@DatabaseField(columnName = C_REPORTCLIENTID)
	private String reportClientID;
	/** 商品ID Goods.GoodID */
	@DatabaseField(columnName = C_GOODSID, defaultValue = "0")
	private long goodsID;
	/**销量 */
	@DatabaseField(columnName = C_SALESNUM, defaultValue = "0")
	private int salesNum;
	/**库存 */
	@DatabaseField(columnName = C_STORENUM, defaultValue = "0")
	private int storeNum;

	/** 备注 */
	@DatabaseField(columnName = C_NOTE)
	private String note;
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
	private double fnum1;
	/** 金额2 */
	@DatabaseField(columnName = C_FNUM2)
	private double fnum2;
	/** 日期1 */
	@DatabaseField(columnName = C_FDATE1)
	private Date fdate1;
	/** 日期2 */
	@DatabaseField(columnName = C_FDATE2)
	private Date fdate2;
	
	/** 售价 */
	@DatabaseField(columnName = C_SALEPRICE)
	private double salePrice;
	/** 实际价格 */
	@DatabaseField(columnName = C_TRUEPRICE)
	private double truePrice;
	
	

	/**
	 * @param salePrice the salePrice to set
	 */
	public void setSalePrice(double salePrice) {
		// Both prices are primitive doubles, so an unset price is stored as 0.0. Nothing here
		// derives one price from the other.
		this.salePrice = salePrice;
	}

	public long getCompanyID() {
		return companyID;
	}

	public void setCompanyID(long companyID) {
		this.companyID = companyID;
	}

	public long getSalesReportDetailID() {
		return salesReportDetailID;
	}

	public void setSalesReportDetailID(long salesReportDetailID) {
		this.salesReportDetailID = salesReportDetailID;
	}

	public long getSalesReportID() {
		return salesReportID;
	}

	public void setSalesReportID(long salesReportID) {
		this.salesReportID = salesReportID;
	}

	public String getClientID() {
		return clientID;
	}

	public void setClientID(String clientID) {
		// Replaces the key set at construction; changing it after the row is saved makes later
		// updates address a different row.
		this.clientID = clientID;
	}

	public String getReportClientID() {
		return reportClientID;
	}

	public void setReportClientID(String reportClientID) {
		this.reportClientID = reportClientID;
	}

	public long getGoodsID() {
		return goodsID;
	}

	/**
	 * The parameter is named goodID and sets goodsID, whose column is declared with default 0.
	 */
	public void setGoodsID(long goodID) {
		this.goodsID = goodID;
	}

	public int getSalesNum() {
		return salesNum;
	}

	/**
	 * salesNum and storeNum are ints with column default 0. There is no range check, so negative
	 * counts are stored as given.
	 */
	public void setSalesNum(int salesNum) {
		this.salesNum = salesNum;
	}

	public int getStoreNum() {
		return storeNum;
	}

	public void setStoreNum(int storeNum) {
		this.storeNum = storeNum;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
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

	public double getFnum1() {
		return fnum1;
	}

	public void setFnum1(double fnum1) {
		this.fnum1 = fnum1;
	}

	public double getFnum2() {
		return fnum2;
	}

	public void setFnum2(double fnum2) {
		this.fnum2 = fnum2;
	}

	public Date getFdate1() {
		return fdate1;
	}

	/**
	 * These Date fields have no explicit dataType, unlike the header's FDate columns, so ORMLite's
	 * default persister for java.util.Date applies.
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
	
	public double getTruePrice() {
		return truePrice;
	}

	public void setTruePrice(double truePrice) {
		this.truePrice = truePrice;
	}
	
	public double getSalePrice(){
		return salePrice;
	}

}
