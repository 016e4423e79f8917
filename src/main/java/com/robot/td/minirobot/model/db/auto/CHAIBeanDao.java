/*
 * Maps CHAIBean objects to rows of the CHAIBEAN table for greenDAO. The static methods create and
 * drop the table, and bindValues writes an entity's fields into a statement by position. readKey
 * and readEntity rebuild keys and entities from a cursor row. Properties ordinals, the CREATE
 * TABLE column order, the bind positions and the cursor offsets form one contract, so adding or
 * moving a column means changing all four together.
 */
package com.robot.td.minirobot.model.db.auto;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.robot.td.minirobot.model.db.bean.CHAIBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for table "CHAIBEAN". */
public class CHAIBeanDao extends AbstractDao<CHAIBean, Long> {

    public static final String TABLENAME = "CHAIBEAN";

    /**
     * Each Property's ordinal is its column's place in the table. Its bind position is the ordinal
     * plus one, and its cursor column is offset plus the ordinal. For example, Program has ordinal
     * 4, is bound at position 5 and is read at offset + 4.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Type = new Property(1, int.class, "type", false, "TYPE");
        public final static Property Icon = new Property(2, String.class, "icon", false, "ICON");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Program = new Property(4, String.class, "program", false, "PROGRAM");
    }

    public CHAIBeanDao(DaoConfig config) {
        super(config);
    }

    public CHAIBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With _id as INTEGER PRIMARY KEY AUTOINCREMENT, SQLite assigns the key when none is bound
        // and does not reuse the key of a deleted row. TYPE is NOT NULL because its field is a
        // primitive int that is always bound.
        db.execSQL("CREATE TABLE " + constraint + "\"CHAIBEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"TYPE\" INTEGER NOT NULL," +
                "\"ICON\" TEXT," +
                "\"NAME\" TEXT," +
                "\"PROGRAM\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAIBEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CHAIBean entity) {
        // Bindings are cleared first because a statement serves many entities. Any parameter left
        // unbound below, such as a null icon, then reaches the row as SQL NULL rather than as the
        // previous entity's value.
        stmt.clearBindings();

        Long id = entity.id;
        // A null id leaves parameter 1 unbound, so SQLite assigns the id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.type);

        String icon = entity.icon;
        if (icon != null) {
            stmt.bindString(3, icon);
        }

        String name = entity.name;
        if (name != null) {
            stmt.bindString(4, name);
        }

        String program = entity.program;
        if (program != null) {
            stmt.bindString(5, program);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CHAIBean entity) {
        // Same binding as the DatabaseStatement overload, but for Android's SQLiteStatement. The
        // two overloads must stay identical.
        stmt.clearBindings();

        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.type);

        String icon = entity.icon;
        if (icon != null) {
            stmt.bindString(3, icon);
        }

        String name = entity.name;
        if (name != null) {
            stmt.bindString(4, name);
        }

        String program = entity.program;
        if (program != null) {
            stmt.bindString(5, program);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public CHAIBean readEntity(Cursor cursor, int offset) {
        // Reads from the given column offset, so the entity can be taken from a wider row.
        // Nullable columns are checked with isNull first. TYPE is read directly because the schema
        // forbids NULL there.
        CHAIBean entity = new CHAIBean(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.getInt(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CHAIBean entity, int offset) {
        // Refreshes an existing object in place, using the same column mapping as the constructor
        // path above.
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.type = cursor.getInt(offset + 1);
        entity.icon = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.name = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.program = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
    }

    @Override
    protected final Long updateKeyAfterInsert(CHAIBean entity, long rowId) {
        // Copies the row id SQLite gave the new row into the entity, so later updates and deletes
        // find it by key.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(CHAIBean entity) {
        if (entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CHAIBean entity) {
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
