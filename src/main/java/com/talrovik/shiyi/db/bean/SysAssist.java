/*
 * Holds one row of the T_Sys_Assist table, keyed by the long AssistID. The row is a name/value
 * record with a type, integer state flags, a note, four spare text columns and modifier details.
 * ORMLite maps each field through its column constant. The inherited getJSONObject and fill turn
 * the row into JSON keyed by those constants and back again, and fill finds each key either in
 * upper case or in the constant's own case.
 */
package com.talrovik.shiyi.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/***
 * 系统辅助属性表
 */
@DatabaseTable(tableName = SysAssist.TABLE_NAME)
public class SysAssist extends JSonAbleTable<SysAssist, Long> {

    private static final long serialVersionUID = -7792159289261282353L;
    public static final String TABLE_NAME = "T_Sys_Assist";
    public static final String C_ASSISTID = "AssistID";
    public static final String C_ASSISTNAME = "AssistName";
    public static final String C_ASSISTVALUE = "AssistValue";
    public static final String C_ASSISTTYPE = "AssistType";
    public static final String C_TRANSSTATE = "TransState";
    public static final String C_ISSYSTEM = "IsSystem";
    /**
     * fill also reads the upper-case STATE key to set the inherited isEnabled flag, which is true
     * only for 1; a JSON object with STATE 2 gives State 2 and isEnabled false. Only the
     * upper-case key has this effect. getJSONObject writes "State", which fills this field when
     * read back but leaves isEnabled at its default of true.
     */
    public static final String C_STATE = "State";
    public static final String C_NOTE = "Note";
    public static final String C_EXT1 = "Ext1";
    public static final String C_EXT2 = "Ext2";
    public static final String C_EXT3 = "Ext3";
    public static final String C_EXT4 = "Ext4";
    public static final String C_MODIFYUSERNO = "ModifyUserNo";
    public static final String C_MODIFYUSERNAME = "ModifyUserName";
    public static final String C_MODIFYTIME = "ModifyTime";


    /**
     * As the id column, AssistID is the key ORMLite uses for lookups and updates by id. A JSON
     * object without ASSISTID or AssistID leaves it at 0.
     */
    @DatabaseField(columnName = C_ASSISTID, id = true)
    private long AssistID;
    @DatabaseField(columnName = C_ASSISTNAME)
    private String AssistName;
    @DatabaseField(columnName = C_ASSISTVALUE)
    private String AssistValue;
    @DatabaseField(columnName = C_ASSISTTYPE)
    private String AssistType;
    /**
     * The int columns accept a JSON Integer. A number that org.json parses as a Long, such as
     * 3000000000, makes fill throw IllegalArgumentException for these fields, because Field.set
     * cannot narrow a Long to int.
     */
    @DatabaseField(columnName = C_TRANSSTATE)
    private int TransState;
    @DatabaseField(columnName = C_ISSYSTEM)
    private int IsSystem;
    @DatabaseField(columnName = C_STATE)
    private int State;
    @DatabaseField(columnName = C_NOTE)
    private String Note;
    @DatabaseField(columnName = C_EXT1)
    private String Ext1;
    @DatabaseField(columnName = C_EXT2)
    private String Ext2;
    @DatabaseField(columnName = C_EXT3)
    private String Ext3;
    @DatabaseField(columnName = C_EXT4)
    private String Ext4;
    @DatabaseField(columnName = C_MODIFYUSERNO)
    private String ModifyUserNo;
    @DatabaseField(columnName = C_MODIFYUSERNAME)
    private String ModifyUserName;
    /**
     * ModifyTime is a plain String column without a DATE dataType, so fill copies the JSON text
     * unchanged and skips the yyyy-MM-dd HH:mm:ss parsing. A numeric JSON value here makes
     * Field.set throw.
     */
    @DatabaseField(columnName = C_MODIFYTIME)
    private String ModifyTime;

    /**
     * 无参构造函数
     */
    public SysAssist() {
    }

    public long getAssistID() {
        return AssistID;
    }

    public void setAssistID(long assistID) {
        AssistID = assistID;
    }

    public String getAssistName() {
        return AssistName;
    }

    public void setAssistName(String assistName) {
        AssistName = assistName;
    }

    public String getAssistValue() {
        return AssistValue;
    }

    public void setAssistValue(String assistValue) {
        AssistValue = assistValue;
    }

    public String getAssistType() {
        return AssistType;
    }

    public void setAssistType(String assistType) {
        AssistType = assistType;
    }

    public int getTransState() {
        return TransState;
    }

    public void setTransState(int transState) {
        TransState = transState;
    }

    public int getIsSystem() {
        return IsSystem;
    }

    public void setIsSystem(int isSystem) {
        IsSystem = isSystem;
    }

    public int getState() {
        return State;
    }

    public void setState(int state) {
        State = state;
    }

    public String getNote() {
        return Note;
    }

    public void setNote(String note) {
        Note = note;
    }

    public String getExt1() {
        return Ext1;
    }

    public void setExt1(String ext1) {
        Ext1 = ext1;
    }

    public String getExt2() {
        return Ext2;
    }

    public void setExt2(String ext2) {
        Ext2 = ext2;
    }

    public String getExt3() {
        return Ext3;
    }

    public void setExt3(String ext3) {
        Ext3 = ext3;
    }

    public String getExt4() {
        return Ext4;
    }

    public void setExt4(String ext4) {
        Ext4 = ext4;
    }

    public String getModifyUserNo() {
        return ModifyUserNo;
    }

    public void setModifyUserNo(String modifyUserNo) {
        ModifyUserNo = modifyUserNo;
    }

    public String getModifyUserName() {
        return ModifyUserName;
    }

    public void setModifyUserName(String modifyUserName) {
        ModifyUserName = modifyUserName;
    }

    public String getModifyTime() {
        return ModifyTime;
    }

    public void setModifyTime(String modifyTime) {
        ModifyTime = modifyTime;
    }
}
