/*
 * Holds one photo record of the T_Business_SuggestionPhoto table, keyed by the string clientID,
 * with numeric and string links to a suggestion, a note and three spare text columns. ORMLite maps
 * each field through its column constant. The inherited getJSONObject and fill convert the record
 * to and from JSON keyed by those constants. getJSONObject writes each key in the constant's own
 * case, such as "PhotoPath", and fill accepts that form or the upper-case "PHOTOPATH".
 */
package com.talrovik.shiyi.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.talrovik.shiyi.db.UUIDUtil;

/***
 * 意见照片表
 */
@DatabaseTable(tableName = "T_Business_SuggestionPhoto")
public class BusinessSuggestionPhoto extends JSonAbleTable<BusinessSuggestionPhoto,String>{
    /**
     * serialVersionUID is static and has no DatabaseField annotation, so neither ORMLite nor
     * getJSONObject treats it as a column.
     */
    private static final long serialVersionUID = 4870191772775078652L;
    public static final String C_PHOTOPATH = "PhotoPath";
    public static final String C_SUGGESTPHOTOID = "SuggestPhotoID";
    public static final String C_COMPANYID="CompanyID";
    public static final String C_SUGGESTIONID="SuggestionID";
    public static final String C_CLIENTID="ClientID";
    public static final String C_SUGGESTIONCLIENTID = "SuggestionClientID";
    public static final String C_NOTE = "Note";
    public static final String C_EXT1 = "Ext1";
    public static final String C_EXT2 = "Ext2";
    public static final String C_EXT3 = "Ext3";
    @DatabaseField(columnName = C_PHOTOPATH)
    private String photoPath;
    /**
     * defaultValue is the column default that ORMLite applies when it creates the table. The Java
     * field still starts at 0 like any long, and fill leaves it at 0 when the JSON has neither
     * COMPANYID nor CompanyID.
     */
    @DatabaseField(columnName = C_COMPANYID, defaultValue = "0")
    private long companyID;//单位ID
    @DatabaseField(columnName = C_SUGGESTPHOTOID, defaultValue = "0")
    private long suggestPhotoID;
    @DatabaseField(columnName = C_SUGGESTIONID, defaultValue = "0")
    private long suggestionID;
    /**
     * clientID is the primary key, so its String type matches the ID type argument of the
     * superclass. Every new instance gets a value from UUIDUtil.getGid(), including the one fill
     * creates. fill overwrites that value only when the JSON has CLIENTID or ClientID.
     * getJSONObject leaves out a null clientID, so a round trip of such an object ends up with a
     * freshly generated id.
     */
    @DatabaseField(columnName = C_CLIENTID, id = true)
    private String clientID= UUIDUtil.getGid();
    @DatabaseField(columnName = C_SUGGESTIONCLIENTID)
    private String suggestionClientID;
    @DatabaseField(columnName = C_NOTE)
    private String note;
    @DatabaseField(columnName = C_EXT1)
    private String ext1;
    @DatabaseField(columnName = C_EXT2)
    private String ext2;
    @DatabaseField(columnName = C_EXT3)
    private String ext3;

    /**
     * fill creates instances with Class.newInstance, so this constructor must remain and take no
     * arguments.
     */
    public BusinessSuggestionPhoto() {
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public long getCompanyID() {
        return companyID;
    }

    public void setCompanyID(long companyID) {
        this.companyID = companyID;
    }

    public long getSuggestPhotoID() {
        return suggestPhotoID;
    }

    public void setSuggestPhotoID(long suggestPhotoID) {
        this.suggestPhotoID = suggestPhotoID;
    }

    public long getSuggestionID() {
        return suggestionID;
    }

    public void setSuggestionID(long suggestionID) {
        this.suggestionID = suggestionID;
    }

    public String getClientID() {
        return clientID;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public String getSuggestionClientID() {
        return suggestionClientID;
    }

    public void setSuggestionClientID(String suggestionClientID) {
        this.suggestionClientID = suggestionClientID;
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
}
