/*
 * Stores ShortcutBean objects in the SQLite table SHORTCUT_BEAN and reads them back through
 * greenDAO's AbstractDao. The table has twenty columns: an autoincrement _id key, a name, an icon,
 * a total switch, and four groups of gear, orientation, duration and switch columns. On the write
 * path, bindValues puts each field at statement position ordinal+1, leaving nulls unbound. On the
 * read path, readEntity takes column offset+ordinal from a cursor. Properties ordinals, bind
 * positions and cursor offsets must stay in the same order, and booleans are held as INTEGER 0 or
 * 1.
 */
package com.robot.td.minirobot.model.db.auto;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.robot.td.minirobot.model.db.bean.ShortcutBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for table "SHORTCUT_BEAN". */
public class ShortcutBeanDao extends AbstractDao<ShortcutBean, Long> {

    /**
     * The same name is also written out in the SQL of createTable and dropTable, so renaming the
     * table means changing all three.
     */
    public static final String TABLENAME = "SHORTCUT_BEAN";

    /**
     * Describes each column for greenDAO query building: its ordinal, Java type, field name,
     * primary-key flag and column name. The ordinal is also the cursor offset used in readEntity
     * and one less than the bind position.
     */
    public static class Properties {
        /**
         * The only property flagged as primary key; its column is _id, not ID like the others.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Icon = new Property(2, Integer.class, "icon", false, "ICON");
        public final static Property TotalSwitch = new Property(3, Boolean.class, "totalSwitch", false, "TOTAL_SWITCH");
        /**
         * The four repeated groups take ordinals 4n to 4n+3 for group n, in the order gear,
         * orient, duration, switch; for example, group 3 is ordinals 12 to 15.
         */
        public final static Property InterGear1 = new Property(4, Integer.class, "interGear1", false, "INTER_GEAR1");
        public final static Property InterOrient1 = new Property(5, Boolean.class, "interOrient1", false, "INTER_ORIENT1");
        public final static Property Duration1 = new Property(6, Integer.class, "duration1", false, "DURATION1");
        public final static Property InterSwitch1 = new Property(7, Boolean.class, "interSwitch1", false, "INTER_SWITCH1");
        public final static Property InterGear2 = new Property(8, Integer.class, "interGear2", false, "INTER_GEAR2");
        public final static Property InterOrient2 = new Property(9, Boolean.class, "interOrient2", false, "INTER_ORIENT2");
        public final static Property Duration2 = new Property(10, Integer.class, "duration2", false, "DURATION2");
        public final static Property InterSwitch2 = new Property(11, Boolean.class, "interSwitch2", false, "INTER_SWITCH2");
        public final static Property InterGear3 = new Property(12, Integer.class, "interGear3", false, "INTER_GEAR3");
        public final static Property InterOrient3 = new Property(13, Boolean.class, "interOrient3", false, "INTER_ORIENT3");
        public final static Property Duration3 = new Property(14, Integer.class, "duration3", false, "DURATION3");
        public final static Property InterSwitch3 = new Property(15, Boolean.class, "interSwitch3", false, "INTER_SWITCH3");
        public final static Property InterGear4 = new Property(16, Integer.class, "interGear4", false, "INTER_GEAR4");
        public final static Property InterOrient4 = new Property(17, Boolean.class, "interOrient4", false, "INTER_ORIENT4");
        public final static Property Duration4 = new Property(18, Integer.class, "duration4", false, "DURATION4");
        public final static Property InterSwitch4 = new Property(19, Boolean.class, "interSwitch4", false, "INTER_SWITCH4");
    }

    public ShortcutBeanDao(DaoConfig config) {
        super(config);
    }

    /**
     * Variant that also hands the session to the base class; the config-only constructor passes
     * none.
     */
    public ShortcutBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS, so running it on an
     * existing table does nothing instead of failing. Boolean fields are declared INTEGER because
     * SQLite has no boolean type.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT makes SQLite hand out ids larger than any used before, so ids of deleted
        // rows are not reused.
        db.execSQL("CREATE TABLE " + constraint + "\"SHORTCUT_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"NAME\" TEXT," +
                "\"ICON\" INTEGER," +
                "\"TOTAL_SWITCH\" INTEGER," +
                "\"INTER_GEAR1\" INTEGER," +
                "\"INTER_ORIENT1\" INTEGER," +
                "\"DURATION1\" INTEGER," +
                "\"INTER_SWITCH1\" INTEGER," +
                "\"INTER_GEAR2\" INTEGER," +
                "\"INTER_ORIENT2\" INTEGER," +
                "\"DURATION2\" INTEGER," +
                "\"INTER_SWITCH2\" INTEGER," +
                "\"INTER_GEAR3\" INTEGER," +
                "\"INTER_ORIENT3\" INTEGER," +
                "\"DURATION3\" INTEGER," +
                "\"INTER_SWITCH3\" INTEGER," +
                "\"INTER_GEAR4\" INTEGER," +
                "\"INTER_ORIENT4\" INTEGER," +
                "\"DURATION4\" INTEGER," +
                "\"INTER_SWITCH4\" INTEGER);");
    }

    /**
     * With ifExists false, dropping a missing table raises an SQL error; with true it does
     * nothing.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SHORTCUT_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ShortcutBean entity) {
        // Statements are reused between rows, and a null field below is skipped rather than bound.
        // Clearing first turns every skipped position into NULL instead of the previous entity's
        // value.
        stmt.clearBindings();

        Long id = entity.id;
        // A null id leaves position 1 as NULL, so on insert SQLite picks the next rowid itself.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.name;
        if (name != null) {
            stmt.bindString(2, name);
        }

        Integer icon = entity.icon;
        if (icon != null) {
            stmt.bindLong(3, icon);
        }

        Boolean totalSwitch = entity.totalSwitch;
        // Booleans are written as 1 for true and 0 for false; a null Boolean is written as NULL.
        if (totalSwitch != null) {
            stmt.bindLong(4, totalSwitch ? 1L : 0L);
        }

        Integer interGear1 = entity.interGear1;
        // The Integer is unboxed and widened to long, because bindLong is the only integer binder.
        if (interGear1 != null) {
            stmt.bindLong(5, interGear1);
        }

        Boolean interOrient1 = entity.interOrient1;
        if (interOrient1 != null) {
            stmt.bindLong(6, interOrient1 ? 1L : 0L);
        }

        Integer duration1 = entity.duration1;
        if (duration1 != null) {
            stmt.bindLong(7, duration1);
        }

        Boolean interSwitch1 = entity.interSwitch1;
        if (interSwitch1 != null) {
            stmt.bindLong(8, interSwitch1 ? 1L : 0L);
        }

        Integer interGear2 = entity.interGear2;
        if (interGear2 != null) {
            stmt.bindLong(9, interGear2);
        }

        Boolean interOrient2 = entity.interOrient2;
        if (interOrient2 != null) {
            stmt.bindLong(10, interOrient2 ? 1L : 0L);
        }

        Integer duration2 = entity.duration2;
        if (duration2 != null) {
            stmt.bindLong(11, duration2);
        }

        Boolean interSwitch2 = entity.interSwitch2;
        if (interSwitch2 != null) {
            stmt.bindLong(12, interSwitch2 ? 1L : 0L);
        }

        Integer interGear3 = entity.interGear3;
        if (interGear3 != null) {
            stmt.bindLong(13, interGear3);
        }

        Boolean interOrient3 = entity.interOrient3;
        if (interOrient3 != null) {
            stmt.bindLong(14, interOrient3 ? 1L : 0L);
        }

        Integer duration3 = entity.duration3;
        if (duration3 != null) {
            stmt.bindLong(15, duration3);
        }

        Boolean interSwitch3 = entity.interSwitch3;
        if (interSwitch3 != null) {
            stmt.bindLong(16, interSwitch3 ? 1L : 0L);
        }

        Integer interGear4 = entity.interGear4;
        if (interGear4 != null) {
            stmt.bindLong(17, interGear4);
        }

        Boolean interOrient4 = entity.interOrient4;
        if (interOrient4 != null) {
            stmt.bindLong(18, interOrient4 ? 1L : 0L);
        }

        Integer duration4 = entity.duration4;
        if (duration4 != null) {
            stmt.bindLong(19, duration4);
        }

        Boolean interSwitch4 = entity.interSwitch4;
        if (interSwitch4 != null) {
            stmt.bindLong(20, interSwitch4 ? 1L : 0L);
        }
    }

    /**
     * Same binding as the DatabaseStatement version, but for Android's own SQLiteStatement; a
     * column change must be made in both methods.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ShortcutBean entity) {
        stmt.clearBindings();

        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.name;
        if (name != null) {
            stmt.bindString(2, name);
        }

        Integer icon = entity.icon;
        if (icon != null) {
            stmt.bindLong(3, icon);
        }

        Boolean totalSwitch = entity.totalSwitch;
        if (totalSwitch != null) {
            stmt.bindLong(4, totalSwitch ? 1L : 0L);
        }

        Integer interGear1 = entity.interGear1;
        if (interGear1 != null) {
            stmt.bindLong(5, interGear1);
        }

        Boolean interOrient1 = entity.interOrient1;
        if (interOrient1 != null) {
            stmt.bindLong(6, interOrient1 ? 1L : 0L);
        }

        Integer duration1 = entity.duration1;
        if (duration1 != null) {
            stmt.bindLong(7, duration1);
        }

        Boolean interSwitch1 = entity.interSwitch1;
        if (interSwitch1 != null) {
            stmt.bindLong(8, interSwitch1 ? 1L : 0L);
        }

        Integer interGear2 = entity.interGear2;
        if (interGear2 != null) {
            stmt.bindLong(9, interGear2);
        }

        Boolean interOrient2 = entity.interOrient2;
        if (interOrient2 != null) {
            stmt.bindLong(10, interOrient2 ? 1L : 0L);
        }

        Integer duration2 = entity.duration2;
        if (duration2 != null) {
            stmt.bindLong(11, duration2);
        }

        Boolean interSwitch2 = entity.interSwitch2;
        if (interSwitch2 != null) {
            stmt.bindLong(12, interSwitch2 ? 1L : 0L);
        }

        Integer interGear3 = entity.interGear3;
        if (interGear3 != null) {
            stmt.bindLong(13, interGear3);
        }

        Boolean interOrient3 = entity.interOrient3;
        if (interOrient3 != null) {
            stmt.bindLong(14, interOrient3 ? 1L : 0L);
        }

        Integer duration3 = entity.duration3;
        if (duration3 != null) {
            stmt.bindLong(15, duration3);
        }

        Boolean interSwitch3 = entity.interSwitch3;
        if (interSwitch3 != null) {
            stmt.bindLong(16, interSwitch3 ? 1L : 0L);
        }

        Integer interGear4 = entity.interGear4;
        if (interGear4 != null) {
            stmt.bindLong(17, interGear4);
        }

        Boolean interOrient4 = entity.interOrient4;
        if (interOrient4 != null) {
            stmt.bindLong(18, interOrient4 ? 1L : 0L);
        }

        Integer duration4 = entity.duration4;
        if (duration4 != null) {
            stmt.bindLong(19, duration4);
        }

        Boolean interSwitch4 = entity.interSwitch4;
        if (interSwitch4 != null) {
            stmt.bindLong(20, interSwitch4 ? 1L : 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column; a NULL there gives null rather than 0, which getLong would
        // return.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ShortcutBean readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow Properties order. Each boolean is read as getShort(...) !=
        // 0, so a stored 1 gives true, 0 gives false and NULL gives null.
        ShortcutBean entity = new ShortcutBean(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0,
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0,
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6),
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0,
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8),
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0,
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10),
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0,
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12),
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0,
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14),
            cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0,
            cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16),
            cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0,
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18),
            cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0);
        // The offset lets the row's columns start part-way through a wider cursor row; with offset
        // 5, name is read from column 6.
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ShortcutBean entity, int offset) {
        // Overwrites every field of an existing entity in place, including setting fields to null
        // where the row holds NULL.
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.name = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.icon = cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2);
        entity.totalSwitch = cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0;
        entity.interGear1 = cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4);
        entity.interOrient1 = cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0;
        entity.duration1 = cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6);
        entity.interSwitch1 = cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0;
        entity.interGear2 = cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8);
        entity.interOrient2 = cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0;
        entity.duration2 = cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10);
        entity.interSwitch2 = cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0;
        entity.interGear3 = cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12);
        entity.interOrient3 = cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0;
        entity.duration3 = cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14);
        entity.interSwitch3 = cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0;
        entity.interGear4 = cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16);
        entity.interOrient4 = cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0;
        entity.duration4 = cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18);
        entity.interSwitch4 = cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0;
    }

    @Override
    protected final Long updateKeyAfterInsert(ShortcutBean entity, long rowId) {
        // Copies the rowid of the new row into the entity, so later updates and deletes of the
        // same object find it by key.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(ShortcutBean entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ShortcutBean entity) {
        // Unlike getKey, this dereferences the entity, so it must not be null.
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True because the entity's fields can be assigned directly, as updateKeyAfterInsert and
        // the three-argument readEntity do.
        return true;
    }
}
