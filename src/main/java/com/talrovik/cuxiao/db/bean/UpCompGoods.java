/*
 * Maps a store's submission about a standard goods item into T_Business_UpCompGoods through
 * ORMLite. The submission holds prices, display mode, creator details, a note and two upload-state
 * flags. The goods item is a foreign field that is saved as its ID in CompGoodsID and reloaded
 * automatically when a row is read. Photos are kept in the CompGoodsPhoto table and fetched on
 * demand by this record's clientID. mPrevious and mNext carry no DatabaseField annotation, so they
 * exist only in memory and link loaded records together.
 */
package com.talrovik.cuxiao.db.bean;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.talrovik.shiyi.CuApp;
import com.talrovik.shiyi.db.UUIDUtil;
import com.talrovik.shiyi.db.bean.JSonAbleTable;

import java.sql.SQLException;
import java.util.List;

@DatabaseTable(tableName = UpCompGoods.TABLE_NAME)
public class UpCompGoods extends JSonAbleTable<UpCompGoods, String> {

    public static final String TABLE_NAME = "T_Business_UpCompGoods";
    /**
     * CompGoodsID stores the foreign key of the compGoods object, because this class has no plain
     * long field for it.
     */
    public static final String C_COMPGOODSID = "CompGoodsID";
    public static final String C_COMPANYID = "CompanyID";
    public static final String C_STOREID = "StoreID";
    public static final String C_DISPLAYMODE = "DisplayMode";
    public static final String C_CREATEUSERID = "CreateUserID";
    public static final String C_CREATEUSERNO = "CreateUserNo";
    public static final String C_CREATEUSERNAME = "CreateUserName";
    public static final String C_NOTE = "Note";
    public static final String C_UPLOADED = "Uploaded";
    public static final String C_CLIENTID = "ClientID";
    public static final String C_PRICE = "Price";
    public static final String C_PROMOTPRICE = "PromotPrice";
    /**
     * The column default is true, matching the field initializer, so both new objects and rows
     * inserted without this column count as needing upload.
     */
    public static final String C_NEED_UPLOAD = "Need_Upload";

    @SuppressWarnings(value = {"unused"})
    private static final long serialVersionUID = -4212132691490622169L;

    /**
     * 客户端唯一ID
     */
    @DatabaseField(id = true, columnName = C_CLIENTID)
    private String clientID;
    /** 标准商品 */
    @DatabaseField(columnName = C_COMPGOODSID, foreign = true, foreignAutoRefresh = true)
    private CompGoods compGoods;
    /**
     * 门店ID
     */
    @DatabaseField(columnName = C_STOREID)
    private long storeID;
    /** 商品单价. */
    @DatabaseField(columnName = C_PRICE, defaultValue = "0")
    private double price = 0;
    /** 促销价. */
    @DatabaseField(columnName = C_PROMOTPRICE, defaultValue = "0")
    private double promotPrice = 0;
    /**
     * 陈列方式
     */
    @DatabaseField(columnName = C_DISPLAYMODE, defaultValue = "")
    private String displayMode = "";
    /** 创建用户ID. */
    @DatabaseField(columnName = C_CREATEUSERID)
    private long createUserId;
    /** 添加人工号. */
    @DatabaseField(columnName = C_CREATEUSERNO)
    private String createUserNo;
    /** 添加人姓名. */
    @DatabaseField(columnName = C_CREATEUSERNAME)
    private String createUserName;
    /** 公司ID. */
    @DatabaseField(columnName = C_COMPANYID, defaultValue = "0")
    private long companyID;
    /** 提交说明. */
    @DatabaseField(columnName = C_NOTE, defaultValue = "")
    private String note = "";
    /** 是否已上传**/
    @DatabaseField(columnName = C_UPLOADED)
    private boolean uploaded;
    /** 是否需要上传 **/
    @DatabaseField(columnName = C_NEED_UPLOAD, defaultValue = "true")
    private boolean needUpload = true;

    /**
     * This field is not persisted, so it is null on every record loaded from the database until a
     * caller sets it.
     */
    private UpCompGoods mPrevious;

    private UpCompGoods mNext;

    public UpCompGoods getPrevious() {
        return mPrevious;
    }

    public void setPrevious(UpCompGoods previous) {
        this.mPrevious = previous;
    }

    public UpCompGoods getNext() {
        return mNext;
    }

    public void setNext(UpCompGoods next) {
        this.mNext = next;
    }

    /**
     * Each call fetches the DAO from the application's database helper and runs a fresh query, so
     * repeated calls hit the database every time. The result is an empty list when no photo
     * matches, and failures come out as SQLException.
     */
    public List<CompGoodsPhoto> getPhotoList() throws SQLException {
        Dao<CompGoodsPhoto, String> daoPhoto =
                CuApp.me.getDatabaseHelper().getDao(CompGoodsPhoto.class);
        // Matches on the current clientID, so calling setClientID after photos were saved hides
        // those photos from this method.
        List<CompGoodsPhoto> list =
                daoPhoto.queryForEq(CompGoodsPhoto.C_GOODSDETAILCLIENTID, this.getClientID());
        return  list;
    }

    /**
     * ORMLite calls this constructor for loaded rows too, then overwrites clientID with the stored
     * key.
     */
    public UpCompGoods() {
        super();
        clientID = UUIDUtil.getGid();
    }

    public String getClientID() {
        return clientID;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public CompGoods getCompGoods() {
        return compGoods;
    }

    /**
     * Despite its name, this takes the CompGoods object itself, and the column receives that
     * object's ID when the record is saved.
     */
    public void setCompGoodsID(CompGoods goods) {
        this.compGoods = goods;
    }

    public long getStoreID() {
        return storeID;
    }

    public void setStoreID(long storeID) {
        this.storeID = storeID;
    }

    /**
     * The price starts at 0 both in Java and as the column default, so an unset price reads back
     * as 0 rather than null.
     */
    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getPromotPrice() {
        return promotPrice;
    }

    public void setPromotPrice(double promotPrice) {
        this.promotPrice = promotPrice;
    }

    public String getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(String displayMode) {
        this.displayMode = displayMode;
    }

    public long getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(long createUserId) {
        this.createUserId = createUserId;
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

    public long getCompanyID() {
        return companyID;
    }

    public void setCompanyID(long companyID) {
        this.companyID = companyID;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    /**
     * The column has no default, so a new object starts as false, the Java default for a boolean
     * field.
     */
    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public boolean isNeedUpload() {
        return needUpload;
    }

    /**
     * Kept separate from uploaded, so a record can be marked as not needing upload without ever
     * having been uploaded.
     */
    public void setNeedUpload(boolean needUpload) {
        this.needUpload = needUpload;
    }
}
