/*
 * Persists ModeBean objects in the 33-column MODE_BEAN table. The columns are an auto-assigned
 * _id, a name, nullable integer icons, an icon string and a program text, followed by two groups
 * of four mode, orient and switch triples, each group closed by one overall switch. bindValues
 * writes each non-null field to its 1-based position, and both readEntity methods read the same
 * order back from a cursor offset. Every field is a wrapper or String type and no column is NOT
 * NULL, so a row can hold any mix of set and unset values.
 */
package com.robot.td.minirobot.model.db.auto;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.robot.td.minirobot.model.db.bean.ModeBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for table "MODE_BEAN". */
public class ModeBeanDao extends AbstractDao<ModeBean, Long> {

    /**
     * Table name shared with the quoted name in createTable and dropTable.
     */
    public static final String TABLENAME = "MODE_BEAN";

    /**
     * Each ordinal is the column's place in the table and its cursor offset; the bind position is
     * the ordinal plus one. Triples follow a fixed stride: left triple n starts at ordinal 7 +
     * 3(n-1) and right triple n at 20 + 3(n-1), always in mode, orient, switch order. For example,
     * InterSwitch3 is 7 + 6 + 2 = 15, bound at position 16.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        /**
         * Integer rather than int, so an absent icon is stored as NULL instead of 0.
         */
        public final static Property Icon = new Property(2, Integer.class, "icon", false, "ICON");
        public final static Property IconStr = new Property(3, String.class, "iconStr", false, "ICON_STR");
        public final static Property Program = new Property(4, String.class, "program", false, "PROGRAM");
        public final static Property LeftIcon = new Property(5, Integer.class, "leftIcon", false, "LEFT_ICON");
        public final static Property RightIcon = new Property(6, Integer.class, "rightIcon", false, "RIGHT_ICON");
        public final static Property InterMode1 = new Property(7, String.class, "interMode1", false, "INTER_MODE1");
        public final static Property InterOrient1 = new Property(8, String.class, "interOrient1", false, "INTER_ORIENT1");
        /**
         * The Boolean wrapper gives three states: true, false and unset, stored as 1, 0 and NULL.
         */
        public final static Property InterSwitch1 = new Property(9, Boolean.class, "interSwitch1", false, "INTER_SWITCH1");
        public final static Property InterMode2 = new Property(10, String.class, "interMode2", false, "INTER_MODE2");
        public final static Property InterOrient2 = new Property(11, String.class, "interOrient2", false, "INTER_ORIENT2");
        public final static Property InterSwitch2 = new Property(12, Boolean.class, "interSwitch2", false, "INTER_SWITCH2");
        public final static Property InterMode3 = new Property(13, String.class, "interMode3", false, "INTER_MODE3");
        public final static Property InterOrient3 = new Property(14, String.class, "interOrient3", false, "INTER_ORIENT3");
        public final static Property InterSwitch3 = new Property(15, Boolean.class, "interSwitch3", false, "INTER_SWITCH3");
        public final static Property InterMode4 = new Property(16, String.class, "interMode4", false, "INTER_MODE4");
        public final static Property InterOrient4 = new Property(17, String.class, "interOrient4", false, "INTER_ORIENT4");
        public final static Property InterSwitch4 = new Property(18, Boolean.class, "interSwitch4", false, "INTER_SWITCH4");
        /**
         * TotalSwitch closes the left group at ordinal 19, between InterSwitch4 (18) and
         * InterModeRight1 (20).
         */
        public final static Property TotalSwitch = new Property(19, Boolean.class, "totalSwitch", false, "TOTAL_SWITCH");
        public final static Property InterModeRight1 = new Property(20, String.class, "interModeRight1", false, "INTER_MODE_RIGHT1");
        public final static Property InterOrientRight1 = new Property(21, String.class, "interOrientRight1", false, "INTER_ORIENT_RIGHT1");
        public final static Property InterSwitchRight1 = new Property(22, Boolean.class, "interSwitchRight1", false, "INTER_SWITCH_RIGHT1");
        public final static Property InterModeRight2 = new Property(23, String.class, "interModeRight2", false, "INTER_MODE_RIGHT2");
        public final static Property InterOrientRight2 = new Property(24, String.class, "interOrientRight2", false, "INTER_ORIENT_RIGHT2");
        public final static Property InterSwitchRight2 = new Property(25, Boolean.class, "interSwitchRight2", false, "INTER_SWITCH_RIGHT2");
        public final static Property InterModeRight3 = new Property(26, String.class, "interModeRight3", false, "INTER_MODE_RIGHT3");
        public final static Property InterOrientRight3 = new Property(27, String.class, "interOrientRight3", false, "INTER_ORIENT_RIGHT3");
        public final static Property InterSwitchRight3 = new Property(28, Boolean.class, "interSwitchRight3", false, "INTER_SWITCH_RIGHT3");
        public final static Property InterModeRight4 = new Property(29, String.class, "interModeRight4", false, "INTER_MODE_RIGHT4");
        public final static Property InterOrientRight4 = new Property(30, String.class, "interOrientRight4", false, "INTER_ORIENT_RIGHT4");
        public final static Property InterSwitchRight4 = new Property(31, Boolean.class, "interSwitchRight4", false, "INTER_SWITCH_RIGHT4");
        /**
         * Last column, at ordinal 32, so a full row spans offset through offset + 32.
         */
        public final static Property TotalSwitchRight = new Property(32, Boolean.class, "totalSwitchRight", false, "TOTAL_SWITCH_RIGHT");
    }

    public ModeBeanDao(DaoConfig config) {
        super(config);
    }

    /**
     * DaoSession builds its DAO with this constructor, passing itself as the session.
     */
    public ModeBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // No column is NOT NULL, matching the wrapper field types. Switches and icons are INTEGER
        // because SQLite has no boolean type. AUTOINCREMENT on _id stops keys of deleted rows from
        // being reused.
        db.execSQL("CREATE TABLE " + constraint + "\"MODE_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"NAME\" TEXT," +
                "\"ICON\" INTEGER," +
                "\"ICON_STR\" TEXT," +
                "\"PROGRAM\" TEXT," +
                "\"LEFT_ICON\" INTEGER," +
                "\"RIGHT_ICON\" INTEGER," +
                "\"INTER_MODE1\" TEXT," +
                "\"INTER_ORIENT1\" TEXT," +
                "\"INTER_SWITCH1\" INTEGER," +
                "\"INTER_MODE2\" TEXT," +
                "\"INTER_ORIENT2\" TEXT," +
                "\"INTER_SWITCH2\" INTEGER," +
                "\"INTER_MODE3\" TEXT," +
                "\"INTER_ORIENT3\" TEXT," +
                "\"INTER_SWITCH3\" INTEGER," +
                "\"INTER_MODE4\" TEXT," +
                "\"INTER_ORIENT4\" TEXT," +
                "\"INTER_SWITCH4\" INTEGER," +
                "\"TOTAL_SWITCH\" INTEGER," +
                "\"INTER_MODE_RIGHT1\" TEXT," +
                "\"INTER_ORIENT_RIGHT1\" TEXT," +
                "\"INTER_SWITCH_RIGHT1\" INTEGER," +
                "\"INTER_MODE_RIGHT2\" TEXT," +
                "\"INTER_ORIENT_RIGHT2\" TEXT," +
                "\"INTER_SWITCH_RIGHT2\" INTEGER," +
                "\"INTER_MODE_RIGHT3\" TEXT," +
                "\"INTER_ORIENT_RIGHT3\" TEXT," +
                "\"INTER_SWITCH_RIGHT3\" INTEGER," +
                "\"INTER_MODE_RIGHT4\" TEXT," +
                "\"INTER_ORIENT_RIGHT4\" TEXT," +
                "\"INTER_SWITCH_RIGHT4\" INTEGER," +
                "\"TOTAL_SWITCH_RIGHT\" INTEGER);");
    }

    /**
     * Dropping removes every stored mode. With ifExists true, a missing table is not an error.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MODE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ModeBean entity) {
        // Cleared first because the statement is reused for many entities. Each null field below
        // is simply skipped, so it reaches the row as NULL rather than as the previous entity's
        // value.
        stmt.clearBindings();

        Long id = entity.id;
        if (id != null) {
            // A null id leaves the key unbound, so SQLite assigns the next id on insert.
            stmt.bindLong(1, id);
        }

        String name = entity.name;
        if (name != null) {
            stmt.bindString(2, name);
        }

        Integer icon = entity.icon;
        if (icon != null) {
            // The Integer is widened to long, since the statement binds integers only through
            // bindLong.
            stmt.bindLong(3, icon);
        }

        String iconStr = entity.iconStr;
        if (iconStr != null) {
            stmt.bindString(4, iconStr);
        }

        String program = entity.program;
        if (program != null) {
            stmt.bindString(5, program);
        }

        Integer leftIcon = entity.leftIcon;
        if (leftIcon != null) {
            // leftIcon and rightIcon take positions 6 and 7, just before the first triple at
            // position 8.
            stmt.bindLong(6, leftIcon);
        }

        Integer rightIcon = entity.rightIcon;
        if (rightIcon != null) {
            stmt.bindLong(7, rightIcon);
        }

        String interMode1 = entity.interMode1;
        if (interMode1 != null) {
            // Left triple 1 fills positions 8 to 10. Each later triple starts three positions on:
            // 11, 14 and 17.
            stmt.bindString(8, interMode1);
        }

        String interOrient1 = entity.interOrient1;
        if (interOrient1 != null) {
            stmt.bindString(9, interOrient1);
        }

        Boolean interSwitch1 = entity.interSwitch1;
        if (interSwitch1 != null) {
            // Booleans are stored as 1 or 0. readEntity turns any nonzero value back into true.
            stmt.bindLong(10, interSwitch1 ? 1L : 0L);
        }

        String interMode2 = entity.interMode2;
        if (interMode2 != null) {
            stmt.bindString(11, interMode2);
        }

        String interOrient2 = entity.interOrient2;
        if (interOrient2 != null) {
            stmt.bindString(12, interOrient2);
        }

        Boolean interSwitch2 = entity.interSwitch2;
        if (interSwitch2 != null) {
            stmt.bindLong(13, interSwitch2 ? 1L : 0L);
        }

        String interMode3 = entity.interMode3;
        if (interMode3 != null) {
            stmt.bindString(14, interMode3);
        }

        String interOrient3 = entity.interOrient3;
        if (interOrient3 != null) {
            stmt.bindString(15, interOrient3);
        }

        Boolean interSwitch3 = entity.interSwitch3;
        if (interSwitch3 != null) {
            stmt.bindLong(16, interSwitch3 ? 1L : 0L);
        }

        String interMode4 = entity.interMode4;
        if (interMode4 != null) {
            stmt.bindString(17, interMode4);
        }

        String interOrient4 = entity.interOrient4;
        if (interOrient4 != null) {
            stmt.bindString(18, interOrient4);
        }

        Boolean interSwitch4 = entity.interSwitch4;
        if (interSwitch4 != null) {
            stmt.bindLong(19, interSwitch4 ? 1L : 0L);
        }

        Boolean totalSwitch = entity.totalSwitch;
        if (totalSwitch != null) {
            // totalSwitch goes to position 20, after the four left triples that fill positions 8
            // to 19.
            stmt.bindLong(20, totalSwitch ? 1L : 0L);
        }

        String interModeRight1 = entity.interModeRight1;
        if (interModeRight1 != null) {
            // The right group begins at position 21, with the same triple order as the left group
            // shifted by 13. For example, interModeRight1 is at 21 where interMode1 is at 8.
            stmt.bindString(21, interModeRight1);
        }

        String interOrientRight1 = entity.interOrientRight1;
        if (interOrientRight1 != null) {
            stmt.bindString(22, interOrientRight1);
        }

        Boolean interSwitchRight1 = entity.interSwitchRight1;
        if (interSwitchRight1 != null) {
            stmt.bindLong(23, interSwitchRight1 ? 1L : 0L);
        }

        String interModeRight2 = entity.interModeRight2;
        if (interModeRight2 != null) {
            stmt.bindString(24, interModeRight2);
        }

        String interOrientRight2 = entity.interOrientRight2;
        if (interOrientRight2 != null) {
            stmt.bindString(25, interOrientRight2);
        }

        Boolean interSwitchRight2 = entity.interSwitchRight2;
        if (interSwitchRight2 != null) {
            stmt.bindLong(26, interSwitchRight2 ? 1L : 0L);
        }

        String interModeRight3 = entity.interModeRight3;
        if (interModeRight3 != null) {
            stmt.bindString(27, interModeRight3);
        }

        String interOrientRight3 = entity.interOrientRight3;
        if (interOrientRight3 != null) {
            stmt.bindString(28, interOrientRight3);
        }

        Boolean interSwitchRight3 = entity.interSwitchRight3;
        if (interSwitchRight3 != null) {
            stmt.bindLong(29, interSwitchRight3 ? 1L : 0L);
        }

        String interModeRight4 = entity.interModeRight4;
        if (interModeRight4 != null) {
            stmt.bindString(30, interModeRight4);
        }

        String interOrientRight4 = entity.interOrientRight4;
        if (interOrientRight4 != null) {
            stmt.bindString(31, interOrientRight4);
        }

        Boolean interSwitchRight4 = entity.interSwitchRight4;
        if (interSwitchRight4 != null) {
            stmt.bindLong(32, interSwitchRight4 ? 1L : 0L);
        }

        Boolean totalSwitchRight = entity.totalSwitchRight;
        if (totalSwitchRight != null) {
            // The last parameter, 33, matches the table's 33 columns.
            stmt.bindLong(33, totalSwitchRight ? 1L : 0L);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ModeBean entity) {
        // Same bindings for Android's SQLiteStatement. Any change to a position above must also be
        // made here, or rows written through the two paths would differ.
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

        String iconStr = entity.iconStr;
        if (iconStr != null) {
            stmt.bindString(4, iconStr);
        }

        String program = entity.program;
        if (program != null) {
            stmt.bindString(5, program);
        }

        Integer leftIcon = entity.leftIcon;
        if (leftIcon != null) {
            stmt.bindLong(6, leftIcon);
        }

        Integer rightIcon = entity.rightIcon;
        if (rightIcon != null) {
            stmt.bindLong(7, rightIcon);
        }

        String interMode1 = entity.interMode1;
        if (interMode1 != null) {
            stmt.bindString(8, interMode1);
        }

        String interOrient1 = entity.interOrient1;
        if (interOrient1 != null) {
            stmt.bindString(9, interOrient1);
        }

        Boolean interSwitch1 = entity.interSwitch1;
        if (interSwitch1 != null) {
            // Same 1/0 encoding as the other overload, so either path produces rows that
            // readEntity decodes alike.
            stmt.bindLong(10, interSwitch1 ? 1L : 0L);
        }

        String interMode2 = entity.interMode2;
        if (interMode2 != null) {
            stmt.bindString(11, interMode2);
        }

        String interOrient2 = entity.interOrient2;
        if (interOrient2 != null) {
            stmt.bindString(12, interOrient2);
        }

        Boolean interSwitch2 = entity.interSwitch2;
        if (interSwitch2 != null) {
            stmt.bindLong(13, interSwitch2 ? 1L : 0L);
        }

        String interMode3 = entity.interMode3;
        if (interMode3 != null) {
            stmt.bindString(14, interMode3);
        }

        String interOrient3 = entity.interOrient3;
        if (interOrient3 != null) {
            stmt.bindString(15, interOrient3);
        }

        Boolean interSwitch3 = entity.interSwitch3;
        if (interSwitch3 != null) {
            stmt.bindLong(16, interSwitch3 ? 1L : 0L);
        }

        String interMode4 = entity.interMode4;
        if (interMode4 != null) {
            stmt.bindString(17, interMode4);
        }

        String interOrient4 = entity.interOrient4;
        if (interOrient4 != null) {
            stmt.bindString(18, interOrient4);
        }

        Boolean interSwitch4 = entity.interSwitch4;
        if (interSwitch4 != null) {
            stmt.bindLong(19, interSwitch4 ? 1L : 0L);
        }

        Boolean totalSwitch = entity.totalSwitch;
        if (totalSwitch != null) {
            // Position 20, the same as in the DatabaseStatement overload.
            stmt.bindLong(20, totalSwitch ? 1L : 0L);
        }

        String interModeRight1 = entity.interModeRight1;
        if (interModeRight1 != null) {
            stmt.bindString(21, interModeRight1);
        }

        String interOrientRight1 = entity.interOrientRight1;
        if (interOrientRight1 != null) {
            stmt.bindString(22, interOrientRight1);
        }

        Boolean interSwitchRight1 = entity.interSwitchRight1;
        if (interSwitchRight1 != null) {
            stmt.bindLong(23, interSwitchRight1 ? 1L : 0L);
        }

        String interModeRight2 = entity.interModeRight2;
        if (interModeRight2 != null) {
            stmt.bindString(24, interModeRight2);
        }

        String interOrientRight2 = entity.interOrientRight2;
        if (interOrientRight2 != null) {
            stmt.bindString(25, interOrientRight2);
        }

        Boolean interSwitchRight2 = entity.interSwitchRight2;
        if (interSwitchRight2 != null) {
            stmt.bindLong(26, interSwitchRight2 ? 1L : 0L);
        }

        String interModeRight3 = entity.interModeRight3;
        if (interModeRight3 != null) {
            stmt.bindString(27, interModeRight3);
        }

        String interOrientRight3 = entity.interOrientRight3;
        if (interOrientRight3 != null) {
            stmt.bindString(28, interOrientRight3);
        }

        Boolean interSwitchRight3 = entity.interSwitchRight3;
        if (interSwitchRight3 != null) {
            stmt.bindLong(29, interSwitchRight3 ? 1L : 0L);
        }

        String interModeRight4 = entity.interModeRight4;
        if (interModeRight4 != null) {
            stmt.bindString(30, interModeRight4);
        }

        String interOrientRight4 = entity.interOrientRight4;
        if (interOrientRight4 != null) {
            stmt.bindString(31, interOrientRight4);
        }

        Boolean interSwitchRight4 = entity.interSwitchRight4;
        if (interSwitchRight4 != null) {
            stmt.bindLong(32, interSwitchRight4 ? 1L : 0L);
        }

        Boolean totalSwitchRight = entity.totalSwitchRight;
        if (totalSwitchRight != null) {
            // Position 33 again closes the row.
            stmt.bindLong(33, totalSwitchRight ? 1L : 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column offset + 0. The method returns null when that _id is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ModeBean readEntity(Cursor cursor, int offset) {
        // Builds a new entity from columns offset through offset + 32, passing the arguments in
        // ordinal order, so the ModeBean constructor's parameter order must match Properties.
        // Every column is checked with isNull first, so a NULL comes back as null rather than 0 or
        // false.
        ModeBean entity = new ModeBean(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5),
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6),
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0,
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10),
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11),
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0,
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13),
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14),
            cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0,
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16),
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17),
            cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0,
            cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0,
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20),
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21),
            cursor.isNull(offset + 22) ? null : cursor.getShort(offset + 22) != 0,
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23),
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24),
            cursor.isNull(offset + 25) ? null : cursor.getShort(offset + 25) != 0,
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26),
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27),
            cursor.isNull(offset + 28) ? null : cursor.getShort(offset + 28) != 0,
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29),
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30),
            cursor.isNull(offset + 31) ? null : cursor.getShort(offset + 31) != 0,
            cursor.isNull(offset + 32) ? null : cursor.getShort(offset + 32) != 0);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ModeBean entity, int offset) {
        // Refreshes an existing object in place, using the same mapping as the constructor path.
        // Every field is overwritten, including with null where the column is NULL.
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.name = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        // getInt is used because icons were stored through bindLong from an Integer.
        entity.icon = cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2);
        entity.iconStr = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.program = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.leftIcon = cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5);
        entity.rightIcon = cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6);
        entity.interMode1 = cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
        entity.interOrient1 = cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8);
        // getShort(...) != 0 maps 1 to true and 0 to false, and a stored 2 would also read as
        // true. NULL stays null, which keeps unset switches apart from switches that are off.
        entity.interSwitch1 = cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0;
        entity.interMode2 = cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10);
        entity.interOrient2 = cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11);
        entity.interSwitch2 = cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0;
        entity.interMode3 = cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13);
        entity.interOrient3 = cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14);
        entity.interSwitch3 = cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0;
        entity.interMode4 = cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16);
        entity.interOrient4 = cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17);
        entity.interSwitch4 = cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0;
        // totalSwitch is at offset + 19, between the left and right triples, matching bind
        // position 20.
        entity.totalSwitch = cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0;
        // The right group is read from offset + 20 onward, mirroring bind positions 21 to 33.
        entity.interModeRight1 = cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20);
        entity.interOrientRight1 = cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21);
        entity.interSwitchRight1 = cursor.isNull(offset + 22) ? null : cursor.getShort(offset + 22) != 0;
        entity.interModeRight2 = cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23);
        entity.interOrientRight2 = cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24);
        entity.interSwitchRight2 = cursor.isNull(offset + 25) ? null : cursor.getShort(offset + 25) != 0;
        entity.interModeRight3 = cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26);
        entity.interOrientRight3 = cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27);
        entity.interSwitchRight3 = cursor.isNull(offset + 28) ? null : cursor.getShort(offset + 28) != 0;
        entity.interModeRight4 = cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29);
        entity.interOrientRight4 = cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30);
        entity.interSwitchRight4 = cursor.isNull(offset + 31) ? null : cursor.getShort(offset + 31) != 0;
        // The last column, at offset + 32, matches bind position 33.
        entity.totalSwitchRight = cursor.isNull(offset + 32) ? null : cursor.getShort(offset + 32) != 0;
    }

    @Override
    protected final Long updateKeyAfterInsert(ModeBean entity, long rowId) {
        // The row id SQLite returned becomes the entity's id, so a later update or delete targets
        // this row.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(ModeBean entity) {
        if (entity != null) {
            // Accepts a null entity and then returns null.
            return entity.id;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ModeBean entity) {
        // True once an id is set, either by the caller or by updateKeyAfterInsert.
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO's update calls run for this entity type.
        return true;
    }
}
