/*
 * Describes the schema of the four entity tables. Its static helpers create or drop all of them,
 * and its constructor registers each DAO class so that daoConfigMap holds one DaoConfig per DAO.
 * newSession hands that map to a DaoSession. A new table must be added to createAllTables,
 * dropAllTables, the constructor and DaoSession alike.
 */
package com.robot.td.minirobot.model.db.auto;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/** Master of DAO (schema version 6): knows all DAOs. */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helper as the database version. Raising it is what makes Android run the
     * upgrade path on an existing database.
     */
    public static final int SCHEMA_VERSION = 6;

    public static void createAllTables(Database db, boolean ifNotExists) {
        ShortcutBeanDao.createTable(db, ifNotExists);
        ModeBeanDao.createTable(db, ifNotExists);
        DeviceConnectBeanDao.createTable(db, ifNotExists);
        CHAIBeanDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        ShortcutBeanDao.dropTable(db, ifExists);
        ModeBeanDao.dropTable(db, ifExists);
        DeviceConnectBeanDao.dropTable(db, ifExists);
        CHAIBeanDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(ShortcutBeanDao.class);
        registerDaoClass(ModeBeanDao.class);
        registerDaoClass(DeviceConnectBeanDao.class);
        registerDaoClass(CHAIBeanDao.class);
    }

    public DaoSession newSession() {
        // With the Session scope, loading the same key twice within one session returns the same
        // cached object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false here, so each CREATE TABLE fails if its table already exists.
            // onCreate runs only when the database is first created.
            createAllTables(db, false);
        }
    }
}
