// Stand-in for GreenDaoUpgradeHelper's MigrationHelper (not served by any registry): keeps the rows of the given tables across a drop-and-recreate of the schema.
package com.github.yuweiguocn.library.greendao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/** Copies the given DAOs' tables aside, lets the listener rebuild the schema, then copies the shared columns back. */
public final class MigrationHelper {

    private static final String TEMP_SUFFIX = "_MIGRATION_TEMP";

    public interface ReCreateAllTableListener {
        void onCreateAllTables(Database db, boolean ifNotExists);

        void onDropAllTables(Database db, boolean ifExists);
    }

    private MigrationHelper() {
    }

    @SafeVarargs
    public static void migrate(Database db, ReCreateAllTableListener listener,
                               Class<? extends AbstractDao<?, ?>>... daoClasses) {
        // A null listener throws here. The library's migrate accepts null and then drops and
        // recreates the given DAOs' tables itself.
        if (listener == null) {
            throw new IllegalArgumentException("listener must not be null");
        }
        List<String> tables = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            String table = new DaoConfig(db, daoClass).tablename;
            if (!tables.contains(table)) {
                tables.add(table);
            }
        }

        db.beginTransaction();
        try {
            List<String> saved = new ArrayList<>();
            for (String table : tables) {
                if (readColumns(db, table).isEmpty()) {
                    continue;
                }
                String temp = table + TEMP_SUFFIX;
                db.execSQL("DROP TABLE IF EXISTS " + quote(temp));
                db.execSQL("CREATE TABLE " + quote(temp) + " AS SELECT * FROM " + quote(table));
                saved.add(table);
            }

            listener.onDropAllTables(db, true);
            listener.onCreateAllTables(db, false);

            for (String table : saved) {
                String temp = table + TEMP_SUFFIX;
                Map<String, Column> oldColumns = readColumns(db, temp);
                Map<String, Column> newColumns = readColumns(db, table);
                StringBuilder targets = new StringBuilder();
                StringBuilder sources = new StringBuilder();
                for (Column column : newColumns.values()) {
                    String source;
                    if (oldColumns.containsKey(column.name)) {
                        source = quote(column.name);
                    } else if (column.notNull && !column.hasDefault && !column.primaryKey) {
                        source = column.isText() ? "''" : "0";
                    } else {
                        continue;
                    }
                    if (targets.length() > 0) {
                        targets.append(", ");
                        sources.append(", ");
                    }
                    targets.append(quote(column.name));
                    sources.append(source);
                }
                if (targets.length() > 0) {
                    db.execSQL("INSERT INTO " + quote(table) + " (" + targets + ") SELECT " + sources
                            + " FROM " + quote(temp));
                }
                db.execSQL("DROP TABLE IF EXISTS " + quote(temp));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static Map<String, Column> readColumns(Database db, String table) {
        Map<String, Column> columns = new LinkedHashMap<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + quote(table) + ")", null);
        if (cursor == null) {
            return columns;
        }
        try {
            int nameIndex = cursor.getColumnIndex("name");
            int typeIndex = cursor.getColumnIndex("type");
            int notNullIndex = cursor.getColumnIndex("notnull");
            int defaultIndex = cursor.getColumnIndex("dflt_value");
            int pkIndex = cursor.getColumnIndex("pk");
            while (cursor.moveToNext()) {
                Column column = new Column();
                column.name = cursor.getString(nameIndex);
                column.type = cursor.isNull(typeIndex) ? "" : cursor.getString(typeIndex);
                column.notNull = cursor.getInt(notNullIndex) != 0;
                column.hasDefault = !cursor.isNull(defaultIndex);
                column.primaryKey = cursor.getInt(pkIndex) != 0;
                columns.put(column.name, column);
            }
        } finally {
            cursor.close();
        }
        return columns;
    }

    private static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    private static final class Column {
        String name;
        String type;
        boolean notNull;
        boolean hasDefault;
        boolean primaryKey;

        boolean isText() {
            String upper = type.toUpperCase();
            return upper.contains("CHAR") || upper.contains("CLOB") || upper.contains("TEXT");
        }
    }
}
