package com.talrovik.shiyi.db.bean;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.field.DataPersister;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * JSon到实体类的转换
 */
public abstract class JSonAbleTable<T, ID> extends BaseDaoEnabled<T, ID> implements Serializable {
    /**
     * 業務字段：是否激活
     */
    private boolean isEnabled = true;

    /**
     * 获取是否激活
     *
     * @return 是否激活
     */
    public boolean isEnabled() {
        return isEnabled;
    }

    /**
     * 设置是否激活
     *
     * @param flag 是否激活
     */
    public void setEnabled(boolean flag) {
        isEnabled = flag;
    }

    /**
     * 取得此业务类的JSONObject
     *
     * @return 转换后的JSONObject
     * @throws JSONException
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     * @throws SQLException
     */
    public JSONObject getJSONObject() throws JSONException, IllegalAccessException, IllegalArgumentException, SQLException {
        // Only fields declared on the concrete class and on JSonAbleTable are read; fields of any
        // class in between are skipped. getDao() must be set when a field is foreign or has an
        // explicit dataType.
        JSONObject json = new JSONObject();

        // 执行类的变量
        Class<?> annotatedClass = this.getClass();

        // 本类、父类的变量
        Field[] fieldsFromSubClass = annotatedClass.getDeclaredFields();
        Field[] fieldsFromSyncTable = JSonAbleTable.class.getDeclaredFields();

        // 设定的字段名称集
        Field[] fieldArray = new Field[fieldsFromSubClass.length + fieldsFromSyncTable.length];
        System.arraycopy(fieldsFromSubClass, 0, fieldArray, 0, fieldsFromSubClass.length);
        System.arraycopy(fieldsFromSyncTable, 0, fieldArray, fieldsFromSubClass.length, fieldsFromSyncTable.length);

        for (Field f : fieldArray) {
            // 是否为可映射字段
            if (f.isAnnotationPresent(DatabaseField.class)) {
                DatabaseField df = f.getAnnotation(DatabaseField.class);
                // 字段名
                String columnName = df.columnName();

                // An empty columnName falls back to the lower-cased field name. Locale.US keeps
                // the result the same on every device locale.
                if ("".equals(columnName)) {
                    columnName = f.getName().toLowerCase(Locale.US);
                }

                DataType dataType = df.dataType();
                // Private fields need this before get.
                f.setAccessible(true);

                Object columnValue = null;

                if (dataType == null || DataType.UNKNOWN.equals(dataType)) {
                    columnValue = f.get(this);

                    if (columnValue != null) {
                        // A foreign object is written as its id only. The id is extracted through
                        // a DAO for the value's runtime class.
                        if (df.foreign()) {
                            Dao<Object, ?> daoForeign = DaoManager.createDao(this.getDao().getConnectionSource(), (Class<Object>) columnValue.getClass());
                            columnValue = daoForeign.extractId(columnValue);
                        }
                    }
                } else {
                    DataPersister dp = dataType.getDataPersister();

                    if (dp != null) {
                        // 表名
                        String tableName = DatabaseTableConfig.extractTableName(this.getClass());
                        // 字段值
                        Object fieldValue = f.get(this);

                        if (fieldValue != null) {
                            // With an explicit dataType, the value is converted as the persister
                            // stores it, using a FieldType built on every call.
                            columnValue = dp.javaToSqlArg(
                                    FieldType.createFieldType(this.getDao().getConnectionSource(), tableName, f, this.getClass())
                                    , fieldValue);
                        }
                    }
                }

                // Keys keep the annotation's case, e.g. "PhotoPath"; fill reads that case as well as
                // "PHOTOPATH". A null value removes the key instead of storing JSON null.
                json.put(columnName, columnValue);
            }
        }

        return json;
    }

    /**
     * 将JSONObject转换为此业务类
     *
     * @param json  要转换的JSONObject
     * @param clazzT
     * @return 转换后的此业务表实体类
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws JSONException
     */
    public static <T extends JSonAbleTable<?, ?>> T fill(JSONObject json, Class<T> clazzT) throws InstantiationException, IllegalAccessException, JSONException {
        // 创建对象
        T t = clazzT.newInstance();

        // 本类、父类的变量
        Field[] fieldsFromSubClass = clazzT.getDeclaredFields();
        Field[] fieldsFromSyncTable = JSonAbleTable.class.getDeclaredFields();

        // 合并上面的变量，作为：表定义中可对应的字段
        Field[] fieldArray = new Field[fieldsFromSubClass.length + fieldsFromSyncTable.length];
        System.arraycopy(fieldsFromSubClass, 0, fieldArray, 0, fieldsFromSubClass.length);
        System.arraycopy(fieldsFromSyncTable, 0, fieldArray, fieldsFromSubClass.length, fieldsFromSyncTable.length);

        // 是否激活：STATE为1时激活
        try {
            // A missing or non-numeric STATE is logged and leaves isEnabled at its default of
            // true. A table with a "State" column also gets this key in its own field.
            t.setEnabled(json.getInt("STATE") == 1);
        } catch (JSONException e) {
            Log.d("JSonAbleTable",e.getMessage());
        }

        for (Field f : fieldArray) {
            // 是否为可映射字段
            boolean isDatabaseField = f.isAnnotationPresent(DatabaseField.class);

            if (isDatabaseField) {
                DatabaseField df = f.getAnnotation(DatabaseField.class);

                // 字段名
                String columnName = df.columnName().toUpperCase(Locale.US);

                // Upper-casing "" still gives "", so the empty-name fallback works after the
                // conversion.
                if ("".equals(columnName)) {
                    columnName = f.getName().toUpperCase(Locale.US);
                }

                // A missing key or a JSON null leaves the field at its constructor value. Values
                // must fit the field type, because Field.set only unboxes and widens. An Integer
                // fits a long field, but a Long in an int field throws IllegalArgumentException,
                // which is not caught here.
                try {
                    // JSON中取出和columnName一致的Key，对其进行赋值; the annotation's own case, as
                    // getJSONObject writes it, is read too
                    Object value = json.has(columnName) ? json.get(columnName) : json.get(df.columnName());

                    f.setAccessible(true);

                    // 日期类型特殊处理
                    if (df.dataType() == DataType.DATE) {
                        // Only DataType.DATE is parsed. A string that does not parse, including
                        // JSON null, sets the field to null.
                        value = strngToDate(value.toString());
                    }
                    if (value == JSONObject.NULL) {
                        continue;
                    }

                    f.set(t, value);
                } catch (JSONException e) {
                    Log.d("JSonAbleTable",e.getMessage());
                }
            }
        }

        return t;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" and returns null on a ParseException. A new SimpleDateFormat is
     * made per call because instances are not thread-safe.
     */
    private static Date strngToDate(String str) {
        Date date = null;
        SimpleDateFormat sdf;

        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

        try {
            date = sdf.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }
}
