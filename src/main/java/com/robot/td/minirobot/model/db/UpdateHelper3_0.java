/*
 * Opens the greenDAO database and upgrades its schema one version at a time. onUpgrade steps from
 * the stored version up to the new one. At versions 1, 4 and 5 it passes chosen DAO classes to
 * migrateTables, which uses MigrationHelper to rebuild those tables while keeping their existing
 * rows. Versions without a case need no table change and are passed over.
 */
package com.robot.td.minirobot.model.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.github.yuweiguocn.library.greendao.MigrationHelper;
import com.robot.td.minirobot.model.db.auto.CHAIBeanDao;
import com.robot.td.minirobot.model.db.auto.DaoMaster;
import com.robot.td.minirobot.model.db.auto.DeviceConnectBeanDao;
import com.robot.td.minirobot.model.db.auto.ModeBeanDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;

public class UpdateHelper3_0 extends DaoMaster.OpenHelper {
    public UpdateHelper3_0(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @SafeVarargs
    public final void migrateTables(Database db,Class<? extends AbstractDao<?, ?>>... daoClasses){
        // MigrationHelper calls back here to drop and recreate tables, and both calls go to
        // DaoMaster so the rebuilt schema matches the current entity definitions.
        MigrationHelper.migrate(db, new MigrationHelper.ReCreateAllTableListener() {
                    @Override
                    public void onCreateAllTables(Database database, boolean ifNotExists) {
                        DaoMaster.createAllTables(database, ifNotExists);
                    }

                    @Override
                    public void onDropAllTables(Database database, boolean ifExists) {
                        DaoMaster.dropAllTables(database, ifExists);
                    }
                },
                daoClasses);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // Upgrading from 3 to 6 runs step 3 (nothing), then 4 (mode table), then 5 (CHAI table),
        // and stops at 6; each step works on the schema left by the one before.
        while (oldVersion<newVersion){
            switch (oldVersion){
                case 1:
                    // Upgrading from version 1 rebuilds both the device-connection table and the
                    // mode table.
                    migrateTables(db,DeviceConnectBeanDao.class,ModeBeanDao.class);
                    break;

                case 4:
                    migrateTables(db,ModeBeanDao.class);
                    break;

                case 5:
                    migrateTables(db,CHAIBeanDao.class);
                    break;
            }
            oldVersion++;
        }

    }
}
