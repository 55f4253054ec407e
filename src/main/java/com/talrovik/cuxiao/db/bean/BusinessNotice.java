/*
 * Maps one notice row of T_Business_Notice through ORMLite: title, content, sender, send time,
 * notice number and a read flag, keyed by a client-side string ID. The key is filled by
 * UUIDUtil.getGid() when the object is constructed, so an instance carries a key before it is ever
 * saved. The class is Serializable with a fixed serialVersionUID, and every column field has a
 * plain getter and setter.
 */
package com.talrovik.cuxiao.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.talrovik.shiyi.db.UUIDUtil;
import com.talrovik.shiyi.db.bean.JSonAbleTable;

import java.io.Serializable;

/** 消息
 *
 */
@DatabaseTable(tableName = "T_Business_Notice")
public class BusinessNotice extends JSonAbleTable<BusinessNotice, String> implements Serializable {

	/**
	 * Fixed, so serialized instances still match this class after compatible field changes instead
	 * of failing on a recomputed UID.
	 */
	private static final long serialVersionUID = -8431322608323957959L;
	public final static String C_CLIENTID = "ClientID";
	public final static String C_COMPANYID = "CompanyID";
	public final static String C_NOTICEID = "NoticeID";
	public final static String C_NOTICENO = "NoticeNo";
	public final static String C_SENDTIME = "SendTime";
	public final static String C_SENDMAN = "SendMan";
	public final static String C_FCONTENT = "FContent";
	/**
	 * These two column names are lower case, unlike the others, so derive nothing from the field
	 * names and use the constants in queries.
	 */
	public final static String C_HASREAD = "has_read";
	public final static String C_TITLE="title";
	/**
	 * id = true makes clientID the primary key. Calling setClientID before create replaces the
	 * generated key; changing it on a saved object makes ORMLite's update address a different row.
	 */
	@DatabaseField(columnName = C_CLIENTID, id = true)
	private String clientID = UUIDUtil.getGid();
	/** 企业ID */
	@DatabaseField(columnName = C_COMPANYID, defaultValue = "0")
	private long companyID;
	/** 通知ID */
	@DatabaseField(columnName = C_NOTICEID)
	private long noticeID;
	/** 通知编号 */
	@DatabaseField(columnName = C_NOTICENO)
	private String noticeno;
	/** 发布时间 */
	@DatabaseField(columnName = C_SENDTIME)
	private String sendTime;
	/** 发布人 */
	@DatabaseField(columnName = C_SENDMAN)
	private String sendMan;
	/** 通知内容 */
	@DatabaseField(columnName = C_FCONTENT)
	private String fcontent;
	/** 主题 */
	@DatabaseField(columnName = C_TITLE)
	private String title;
	/** 是否已阅读 */
	@DatabaseField(columnName = C_HASREAD)
	private boolean hasRead;
	
	public String getClientID() {
		return clientID;
	}

	public void setClientID(String clientID) {
		this.clientID = clientID;
	}

	public long getCompanyID() {
		return companyID;
	}

	public void setCompanyID(long companyID) {
		this.companyID = companyID;
	}

	public long getNoticeID() {
		return noticeID;
	}

	public void setNoticeID(long noticeID) {
		this.noticeID = noticeID;
	}

	public String getNoticeno() {
		return noticeno;
	}

	public void setNoticeno(String noticeno) {
		this.noticeno = noticeno;
	}

	public String getSendTime() {
		return sendTime;
	}

	/**
	 * Send time is kept as a string, so sorting or comparing notices by it depends on the text
	 * format the caller writes.
	 */
	public void setSendTime(String sendtime) {
		this.sendTime = sendtime;
	}

	public String getSendMan() {
		return sendMan;
	}

	public void setSendMan(String sendMan) {
		this.sendMan = sendMan;
	}

	public String getFcontent() {
		return fcontent;
	}

	public void setFcontent(String fcontent) {
		this.fcontent = fcontent;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isHasRead() {
		return hasRead;
	}

	/**
	 * hasRead is a primitive boolean, so a fresh notice starts unread (false) until this is
	 * called.
	 */
	public void setHasRead(boolean hasRead) {
		this.hasRead = hasRead;
	}

}
