/*
 * Builds the SQL from the column and key lists once, compiles it against the given database, and
 * keeps the result for reuse. Each getter is synchronized, so two threads cannot compile the same
 * statement twice. Callers bind values by position in the order of the column list, then the key
 * values for update and delete.
 */
package com.ap.x.t.android.downloader.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.ap.x.t.android.cache.util.SqlBuilderUtils;

/**
 * Compiled statements of one table, each built on first use: insert of every column, update of
 * every column by the key columns, and delete by the key columns. Values are always bound.
 */
public final class DownloadTable {
    private final SQLiteDatabase db;
    private final String table;
    private final String[] columns;
    private final String[] keys;
    /**
     * Null until first requested; afterwards the same compiled statement is returned.
     */
    private SQLiteStatement insert;
    private SQLiteStatement update;
    private SQLiteStatement delete;

    public DownloadTable(SQLiteDatabase db, String table, String[] columns, String[] keys) {
        this.db = db;
        this.table = table;
        this.columns = columns;
        this.keys = keys;
    }

    public synchronized SQLiteStatement insertStatement() {
        if (insert == null) {
            StringBuilder sql = new StringBuilder("INSERT INTO ").append(table).append(" (");
            SqlBuilderUtils.appendQuotedList(sql, columns).append(") VALUES (");
            // One placeholder per column, so bind index i + 1 holds columns[i]; the downloader
            // table's 29 columns take indexes 1 to 29.
            SqlBuilderUtils.appendPlaceholders(sql, columns.length).append(')');
            insert = db.compileStatement(sql.toString());
        }
        return insert;
    }

    public synchronized SQLiteStatement updateStatement() {
        if (update == null) {
            StringBuilder sql = new StringBuilder("UPDATE ").append(table).append(" SET ");
            SqlBuilderUtils.appendAssignments(sql, columns).append(" WHERE ");
            // The WHERE placeholders follow every SET placeholder, so key values are bound after
            // all column values; with one key column, the key takes the index after the last SET
            // placeholder.
            update = db.compileStatement(where(sql).toString());
        }
        return update;
    }

    public synchronized SQLiteStatement deleteStatement() {
        if (delete == null) {
            StringBuilder sql = new StringBuilder("DELETE FROM ").append(table).append(" WHERE ");
            delete = db.compileStatement(where(sql).toString());
        }
        return delete;
    }

    private StringBuilder where(StringBuilder sql) {
        for (int i = 0; i < keys.length; i++) {
            // Keys {"_id"} give "_id"=?; two keys such as {"a", "b"} give "a"=? AND "b"=?.
            sql.append(i > 0 ? " AND " : "").append('"').append(keys[i]).append("\"=?");
        }
        return sql;
    }
}
