/*
 * Stores a user's id, number and name, a company number and id, and a version number as one
 * UserInfo row keyed by FUserID. The inherited getJSONObject and fill convert the row to and from
 * JSON. No column is named State, so isEnabled changes only when the JSON carries an upper-case
 * STATE key.
 */
package com.talrovik.shiyi.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/***
 * 保存登录用户的信息表
 */
@DatabaseTable(tableName = UserInfo.TABLE_NAME)
public class UserInfo extends JSonAbleTable<UserInfo, Long> {

    private static final long serialVersionUID = -896661360184377983L;
    public static final String TABLE_NAME = "UserInfo";
    public static final String C_FUSERID = "FUserID";
    public static final String C_FUSERNO = "FUserNo";
    public static final String C_FUSERNAME = "FUserName";
    public static final String C_FCOMPANYNO = "FCompanyNo";
    public static final String C_FCOMPANYID = "FCompanyID";
    /**
     * Because the constant is spelled "FverNo", getJSONObject writes that key, and fill looks for
     * FVERNO first and then FverNo.
     */
    public static final String C_FVERNO = "FverNo";

    @DatabaseField(columnName = C_FUSERID, id = true)
    private long fuserID;
    @DatabaseField(columnName = C_FUSERNO)
    private String fuserNo;
    @DatabaseField(columnName = C_FUSERNAME)
    private String fuserName;
    @DatabaseField(columnName = C_FCOMPANYNO)
    private String fcompanyNo;
    /**
     * The long columns accept a JSON Integer as well as a Long; for example, {"FCOMPANYID": 7}
     * sets fcompanyID to 7L through widening.
     */
    @DatabaseField(columnName = C_FCOMPANYID)
    private long fcompanyID;
    @DatabaseField(columnName = C_FVERNO)
    private long fverNo;
    /**
     * 无参构造函数
     */
    public UserInfo() {

    }

    public long getFuserID() {
        return fuserID;
    }

    public void setFuserID(long fuserID) {
        this.fuserID = fuserID;
    }

    public String getFuserNo() {
        return fuserNo;
    }

    public void setFuserNo(String fuserNo) {
        this.fuserNo = fuserNo;
    }

    public String getFuserName() {
        return fuserName;
    }

    public void setFuserName(String fuserName) {
        this.fuserName = fuserName;
    }

    public String getFcompanyNo() {
        return fcompanyNo;
    }

    public void setFcompanyNo(String fcompanyNo) {
        this.fcompanyNo = fcompanyNo;
    }

    public long getFcompanyID() {
        return fcompanyID;
    }

    public void setFcompanyID(long fcompanyID) {
        this.fcompanyID = fcompanyID;
    }

    public long getFverNo() {
        return fverNo;
    }

    public void setFverNo(long fverNo) {
        this.fverNo = fverNo;
    }
}
