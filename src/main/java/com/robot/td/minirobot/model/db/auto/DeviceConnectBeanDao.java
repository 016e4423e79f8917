/*
 * Maps DeviceConnectBean objects to the DEVICE_CONNECT_BEAN table, which holds a nullable text
 * device id and two NOT NULL long times under an auto-assigned _id key. createTable and dropTable
 * manage the table, bindValues fills statements by position, and readEntity reads a row starting
 * at a column offset. Properties ordinals, the column order, the bind positions (ordinal plus one)
 * and the cursor offsets must all agree.
 */
package com.robot.td.minirobot.model.db.auto;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.robot.td.minirobot.model.db.bean.DeviceConnectBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for table "DEVICE_CONNECT_BEAN". */
public class DeviceConnectBeanDao extends AbstractDao<DeviceConnectBean, Long> {

    public static final String TABLENAME = "DEVICE_CONNECT_BEAN";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DeviceID = new Property(1, String.class, "deviceID", false, "DEVICE_ID");
        public final static Property StartConnectTime = new Property(2, long.class, "startConnectTime", false, "START_CONNECT_TIME");
        public final static Property EndConnectTime = new Property(3, long.class, "endConnectTime", false, "END_CONNECT_TIME");
    }

    public DeviceConnectBeanDao(DaoConfig config) {
        super(config);
    }

    public DeviceConnectBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Both time columns are NOT NULL because their fields are primitive longs that are always
        // bound. A time that was never set is stored as 0.
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE_CONNECT_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"DEVICE_ID\" TEXT," +
                "\"START_CONNECT_TIME\" INTEGER NOT NULL," +
                "\"END_CONNECT_TIME\" INTEGER NOT NULL);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE_CONNECT_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DeviceConnectBean entity) {
        // Clearing first matters because statements are reused. A null deviceID leaves parameter 2
        // unbound and thus NULL, not the last entity's value.
        stmt.clearBindings();

        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String deviceID = entity.deviceID;
        if (deviceID != null) {
            stmt.bindString(2, deviceID);
        }
        // No null check is needed because these fields are primitives. For example, a
        // startConnectTime of 0 is written as 0.
        stmt.bindLong(3, entity.startConnectTime);
        stmt.bindLong(4, entity.endConnectTime);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DeviceConnectBean entity) {
        // Mirror of the overload above for Android's SQLiteStatement. Keep both identical.
        stmt.clearBindings();

        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String deviceID = entity.deviceID;
        if (deviceID != null) {
            stmt.bindString(2, deviceID);
        }
        stmt.bindLong(3, entity.startConnectTime);
        stmt.bindLong(4, entity.endConnectTime);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DeviceConnectBean readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal; for example, END_CONNECT_TIME is at
        // offset + 3. The times are read without isNull because the schema forbids NULL there.
        DeviceConnectBean entity = new DeviceConnectBean(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.getLong(offset + 2),
            cursor.getLong(offset + 3));
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DeviceConnectBean entity, int offset) {
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.deviceID = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.startConnectTime = cursor.getLong(offset + 2);
        entity.endConnectTime = cursor.getLong(offset + 3);
    }

    @Override
    protected final Long updateKeyAfterInsert(DeviceConnectBean entity, long rowId) {
        // Stores the new row id in the entity, so hasKey becomes true and later updates target
        // this row.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(DeviceConnectBean entity) {
        if (entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DeviceConnectBean entity) {
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
