/*
 * A lazily created singleton whose migrate walks the DAO classes in the order given. For each one,
 * it reads the current column names with a zero-row query, moves any existing table aside, and
 * asks the DAO to create its table by reflection. It then copies back only the columns that the
 * DAO and the old table both have. A table that did not exist is simply created, and a DAO whose
 * createTable fails is logged and skipped.
 */
package com.zentaria.ipebg.meet.db;

import android.database.Cursor;

import com.zentaria.baselib.CLogUtil;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Upgrades the listed tables keeping their rows: each table is copied to a temp table, recreated
 * from its DAO, and the columns both versions share are copied back.
 */
public class MigrationHelper {

    private static MigrationHelper instance;

    public static MigrationHelper getInstance() {
        if (instance == null) {
            instance = new MigrationHelper();
        }
        return instance;
    }

    @SafeVarargs
    public final void migrate(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            DaoConfig daoConfig = new DaoConfig(db, daoClass);
            String tableName = daoConfig.tablename;
            String tempTableName = tableName + "_TEMP";
            // An empty list means the table is missing or cannot be queried; the table is then
            // created fresh and nothing is copied.
            List<String> oldColumns = getColumns(db, tableName);
            // Clears any leftover temp table first, so the rename below cannot collide with it.
            db.execSQL("DROP TABLE IF EXISTS \"" + tempTableName + "\"");
            if (!oldColumns.isEmpty()) {
                db.execSQL("ALTER TABLE \"" + tableName + "\" RENAME TO \"" + tempTableName + "\"");
            }
            try {
                // Invokes the DAO's static createTable(Database, boolean) with true, which skips
                // creation if the table already exists; after the rename, that name is free again.
                daoClass.getMethod("createTable", Database.class, boolean.class).invoke(null, db, true);
            } catch (Exception e) {
                CLogUtil.log("MigrationHelper", "createTable " + tableName + " " + e.getLocalizedMessage());
                // On failure, the loop moves to the next DAO without copying rows or dropping the
                // temp table.
                continue;
            }
            if (oldColumns.isEmpty()) {
                continue;
            }
            List<String> columns = new ArrayList<>();
            // Example: old columns _id and NAME with DAO columns _id, NAME and AGE give
            // "_id","NAME"; AGE gets its column default in the copied rows.
            for (String column : daoConfig.allColumns) {
                if (oldColumns.contains(column)) {
                    columns.add("\"" + column + "\"");
                }
            }
            // When no columns are shared, nothing is copied, but the temp table is still dropped
            // below.
            if (!columns.isEmpty()) {
                String columnList = android.text.TextUtils.join(",", columns);
                db.execSQL("INSERT INTO \"" + tableName + "\" (" + columnList + ") SELECT " + columnList + " FROM \"" + tempTableName + "\"");
            }
            db.execSQL("DROP TABLE \"" + tempTableName + "\"");
        }
    }

    private List<String> getColumns(Database db, String tableName) {
        Cursor cursor = null;
        try {
            // LIMIT 0 returns no rows, yet the cursor still reports the column names; a missing
            // table throws and yields an empty list.
            cursor = db.rawQuery("SELECT * FROM \"" + tableName + "\" LIMIT 0", null);
            return new ArrayList<>(Arrays.asList(cursor.getColumnNames()));
        } catch (Exception e) {
            return new ArrayList<>();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
