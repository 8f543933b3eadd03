/*
 * Opens "downloader.db" at version 1 through one shared helper tied to the context AppUtils
 * returns. onCreate creates the task table and the chunk table with the columns listed in
 * DownloadTables, and runs only when the database file is first created. DownloadTable instances
 * compile their statements against the database this helper opens.
 */
package com.ap.x.t.android.downloader.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ap.x.t.android.cache.model.AppUtils;

/**
 * Opens the downloader's database in the app's context and creates its two tables.
 */
public final class DownloadDatabaseHelper extends SQLiteOpenHelper {
    private static DownloadDatabaseHelper instance;
    private final Context context;

    private DownloadDatabaseHelper(Context context) {
        super(context, "downloader.db", null, 1);
        this.context = context;
    }

    public static synchronized DownloadDatabaseHelper getInstance() {
        Context context = AppUtils.getContext();
        // The check is by identity: when AppUtils returns a different Context object, a new helper
        // is built for it and replaces the stored one.
        if (instance == null || instance.context != context) {
            instance = new DownloadDatabaseHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Columns in the order of DownloadTables.DOWNLOAD_TABLE_CREATE_SQL; _id is the primary
        // key, so inserting a second row with the same id fails.
        db.execSQL("CREATE TABLE IF NOT EXISTS downloader (_id INTEGER PRIMARY KEY, url TEXT, savePath TEXT,"
                + " tempPath TEXT, name TEXT, chunkCount INTEGER, status INTEGER, curBytes INTEGER,"
                + " totalBytes INTEGER, eTag TEXT, onlyWifi INTEGER, force INTEGER, retryCount INTEGER, extra TEXT,"
                + " mimeType TEXT, title TEXT, notificationEnable INTEGER, notificationVisibility INTEGER,"
                + " isFirstDownload INTEGER, isFirstSuccess INTEGER, needHttpsToHttpRetry INTEGER,"
                + " downloadTime INTEGER, packageName TEXT, md5 TEXT, retryDelay INTEGER, curRetryTime INTEGER,"
                + " retryDelayStatus INTEGER, defaultHttpServiceBackUp INTEGER, chunkRunnableReuse INTEGER)");
        // No key here: a task has one row per chunk, all sharing its _id, so deleting by _id
        // removes every chunk of that task.
        db.execSQL("CREATE TABLE IF NOT EXISTS downloadChunk (_id INTEGER, chunkIndex INTEGER,"
                + " startOffset INTEGER, curOffset INTEGER, endOffset INTEGER, chunkContentLen INTEGER,"
                + " hostChunkIndex INTEGER)");
    }

    /**
     * Called by SQLiteOpenHelper only when the version passed to the constructor rises above the
     * stored one, which stays 1 here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
