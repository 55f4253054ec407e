/*
 * Maps one row of T_Business_BaiduinSendInfo through ORMLite annotations. The row holds the
 * unicast user ID, channel ID and multicast tag that identify a push client, plus the company,
 * user and device type it belongs to. The C_ constants carry the column names the annotations use,
 * so query code can name columns without repeating literals. Each column field has a plain getter
 * and setter with no checks.
 */
package com.talrovik.cuxiao.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.talrovik.shiyi.db.bean.JSonAbleTable;

/** 百度推送消息客户端信息
 * @title=BaiduinSendInfo 
 *
 */
@DatabaseTable(tableName = "T_Business_BaiduinSendInfo")
public class BaiduinSendInfo extends JSonAbleTable<BaiduinSendInfo, Long> {

	/**
	 * Queries should use these constants rather than spelled-out strings, so a column rename stays
	 * in one place.
	 */
	public static final String C_CompanyID = "CompanyID";
	public static final String C_BAIDUINSENDINFOID = "BaiduinSendInfoID";
	public static final String C_UNICASTUSERID = "UnicastUserID";
	public static final String C_CHANNELID = "ChannelID";
	public static final String C_MULTICASTTAG = "MulticastTag";
	public static final String C_CISUSERID = "CISUserID";
	public static final String C_DEVICETYPE = "DeviceType";
	/**
	 * Primitive long, so a row written without setting it stores 0 rather than null.
	 */
	@DatabaseField(columnName = C_CompanyID)
	private long CompanyID;
	/** 百度推送消息标识ID */
	@DatabaseField(columnName = C_BAIDUINSENDINFOID, generatedId = true)
	private long BaiduinSendInfoID;
	/** 百度推送单播用户ID */
	@DatabaseField(columnName = C_UNICASTUSERID)
	private String UnicastUserID;
	/** 百度推送通道ID */
	@DatabaseField(columnName = C_CHANNELID)
	private String ChannelID;
	/** 百度推送多播服务器标签 */
	@DatabaseField(columnName = C_MULTICASTTAG)
	private String MulticastTag;
	/**
	 * Also a primitive long that is 0 when unset.
	 */
	@DatabaseField(columnName = C_CISUSERID)
	private long CISUserID;
	/**
	 * New instances start as "android". When ORMLite loads a row it replaces this with the stored
	 * column value, so the default only affects objects built in code.
	 */
	@DatabaseField(columnName = C_DEVICETYPE)
	private String DeviceType = "android";

	public long getCompanyID() {
		return CompanyID;
	}

	public void setCompanyID(long companyID) {
		CompanyID = companyID;
	}

	public long getBaiduinSendInfoID() {
		return BaiduinSendInfoID;
	}

	/**
	 * With generatedId = true, ORMLite fills this field from the database when the row is created,
	 * so callers normally leave it unset before create.
	 */
	public void setBaiduinSendInfoID(long baiduinSendInfoID) {
		BaiduinSendInfoID = baiduinSendInfoID;
	}

	public String getUnicastUserID() {
		return UnicastUserID;
	}

	public void setUnicastUserID(String unicastUserID) {
		UnicastUserID = unicastUserID;
	}

	public String getChannelID() {
		return ChannelID;
	}

	public void setChannelID(String channelID) {
		ChannelID = channelID;
	}

	public String getMulticastTag() {
		return MulticastTag;
	}

	public void setMulticastTag(String multicastTag) {
		MulticastTag = multicastTag;
	}

	public long getCISUserID() {
		return CISUserID;
	}

	public void setCISUserID(long cISUserID) {
		CISUserID = cISUserID;
	}

	public String getDeviceType() {
		return DeviceType;
	}

	public void setDeviceType(String deviceType) {
		DeviceType = deviceType;
	}

}
