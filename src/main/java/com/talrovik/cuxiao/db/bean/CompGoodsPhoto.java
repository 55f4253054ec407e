/*
 * Maps one photo row for a standard goods item into the T_Business_CompGoodsPhoto table through
 * ORMLite. Each row links back to an upload record through GoodsDetailClientID, and
 * UpCompGoods.getPhotoList finds a record's photos by matching that column against the record's
 * clientID. The primary key is a client-side ID, generated when the object is constructed.
 */
package com.talrovik.cuxiao.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.talrovik.shiyi.db.UUIDUtil;
import com.talrovik.shiyi.db.bean.JSonAbleTable;

/**
 * 标准商品照片表
 */
@DatabaseTable(tableName = CompGoodsPhoto.TABLE_NAME)
public class CompGoodsPhoto extends JSonAbleTable<CompGoodsPhoto, String> {

    /**
     * Column names are shared between the field annotations and query code, so renaming one
     * changes the stored schema and every query that uses it.
     */
    public static final String TABLE_NAME = "T_Business_CompGoodsPhoto";
    public static final String C_COMPANYID = "CompanyID";
    public static final String C_CLIENTID = "ClientID";
    /**
     * Holds the clientID of the owning UpCompGoods, and getPhotoList queries this column by
     * equality. A photo saved with a null or mismatched value is never returned for that record.
     */
    public static final String C_GOODSDETAILCLIENTID = "GoodsDetailClientID";
    public static final String C_COMPGOODSID = "CompGoodsID";
    public static final String C_PHOTOPATH = "PhotoPath";

    private static final long serialVersionUID = -777697108304081024L;

    /** 业务数据唯一ID */
    @DatabaseField(id = true, columnName = C_CLIENTID)
    private String clientID;
    /** 公司ID */
    @DatabaseField(columnName = C_COMPANYID, defaultValue = "0")
    private long companyID;
    /** 所属上传记录的客户端ID */
    @DatabaseField(columnName = C_GOODSDETAILCLIENTID)
    private String goodsDetailClientID;
    /** 标准商品ID */
    @DatabaseField(columnName = C_COMPGOODSID)
    private long compGoodsID;
    /**照片*/
    @DatabaseField(columnName = C_PHOTOPATH)
    private String photoPath;

    /**
     * ORMLite builds loaded rows through this no-arg constructor and then overwrites clientID with
     * the stored key. The generated ID therefore only survives for objects that are created in
     * code.
     */
    public CompGoodsPhoto() {
        super();
        clientID = UUIDUtil.getGid();
    }

    public String getClientID() {
        return clientID;
    }

    /**
     * Replacing the ID before saving makes a different row, while replacing it after saving leaves
     * the old row in place under the old key.
     */
    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public long getCompanyID() {
        return companyID;
    }

    public void setCompanyID(long companyID) {
        this.companyID = companyID;
    }

    public String getGoodsDetailClientID() {
        return goodsDetailClientID;
    }

    public void setGoodsDetailClientID(String goodsDetailClientID) {
        this.goodsDetailClientID = goodsDetailClientID;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    /**
     * Only the path string is stored here, not the image data itself.
     */
    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public long getCompGoodsID() {
        return compGoodsID;
    }

    public void setCompGoodsID(long compGoodsID) {
        this.compGoodsID = compGoodsID;
    }
}
