/*
 * Reads, inserts and deletes table rows through the given SQLiteOpenHelper, catching and logging
 * every failure: queries then return what was collected, inserts return -1 and deletes return 0.
 * Query and delete share buildWhere, so the same column and value arrays filter both.
 */
package com.ap.android.trunk.sdk.core.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SQLite helpers: each row is read as a map of column name to string value. Where clauses are
 * built as "col1=? AND col2=?" with the values bound as parameters.
 */
public final class DBUtils {
    private static final String TAG = "DBUtils";

    public static List<Map<String, String>> queryTable(Context context, SQLiteOpenHelper helper, String table) {
        // Null columns mean no where clause, so every row of the table is returned.
        return queryTableWithWhere(context, helper, table, null, null);
    }

    /**
     * An exact match on every given column; null or empty columns read the whole table.
     */
    public static List<Map<String, String>> queryTableWithWhere(Context context, SQLiteOpenHelper helper, String table, String[] cols, String[] vals) {
        List<Map<String, String>> rows = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            // With no columns the values are dropped as well, since SQLite rejects bind arguments
            // that have no placeholders; otherwise vals must give one value per column, in the
            // same order.
            cursor = db.query(table, null, buildWhere(cols), cols == null || cols.length == 0 ? null : vals, null, null, null);
            while (cursor.moveToNext()) {
                Map<String, String> row = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Every column is read as text; a NULL column is stored in the map as a null
                    // value.
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                rows.add(row);
            }
        } catch (Exception e) {
            // An error during iteration returns the rows read so far instead of failing.
            LogUtils.w(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rows;
    }

    public static long doInsert(Context context, SQLiteOpenHelper helper, String table, ContentValues values) {
        try {
            return helper.getWritableDatabase().insert(table, null, values);
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
        }
        return -1;
    }

    public static ContentValues buildContentValues(String[] keys, String[] vals) {
        ContentValues values = new ContentValues();
        // vals must be at least as long as keys; a repeated key keeps its last value.
        for (int i = 0; i < keys.length; i++) {
            values.put(keys[i], vals[i]);
        }
        return values;
    }

    public static int del(Context context, SQLiteOpenHelper helper, String table, String[] cols, String[] vals) {
        try {
            return helper.getWritableDatabase().delete(table, buildWhere(cols), cols == null || cols.length == 0 ? null : vals);
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
        }
        return 0;
    }

    /**
     * For {"a", "b"} this gives "a=? AND b=?"; column names are inserted as written and only the
     * values are bound.
     */
    private static String buildWhere(String[] cols) {
        if (cols == null || cols.length == 0) {
            return null;
        }
        StringBuilder where = new StringBuilder();
        for (int i = 0; i < cols.length; i++) {
            if (i > 0) {
                where.append(" AND ");
            }
            where.append(cols[i]).append("=?");
        }
        return where.toString();
    }
}
