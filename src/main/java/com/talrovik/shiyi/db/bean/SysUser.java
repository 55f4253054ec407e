/*
 * Maps the system user table for ORMLite and holds the user number, company id and password that
 * callers set through the three setters; userID is the key column and has no setter in this class.
 */
package com.talrovik.shiyi.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/***
 * 系统用户表. Only its JSON is used: the password change request.
 */
@DatabaseTable(tableName = SysUser.TABLE_NAME)
public class SysUser extends JSonAbleTable<SysUser, Long> {

	private static final long serialVersionUID = -2871457750348851930L;
	public static final String TABLE_NAME = "T_Sys_User";
	/**
	 * getJSONObject writes the columns under these names.
	 */
	public static final String C_USERID = "UserID";
	public static final String C_USERNO = "UserNo";
	public static final String C_COMPANYID = "CompanyID";
	public static final String C_PWD = "Pwd";

	@DatabaseField(columnName = C_USERID, id = true)
	private long userID;
	@DatabaseField(columnName = C_USERNO)
	private String userNo;
	/**
	 * Left unset, companyID is 0 both in Java and in the column default.
	 */
	@DatabaseField(columnName = C_COMPANYID, defaultValue = "0")
	private long companyID;
	@DatabaseField(columnName = C_PWD)
	private String pwd;

	/**
	 * 无参构造函数
	 */
	public SysUser() {
	}

	public void setUserNo(String userNo) {
		this.userNo = userNo;
	}

	public void setCompanyID(long companyID) {
		this.companyID = companyID;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
}
