/*
 * Stores download tasks and their chunks in two SQLite tables, "downloader" and "downloadChunk",
 * where chunk rows carry their owning task's id in the _id column. The static database handle and
 * the two DownloadTable wrappers are created lazily by ensureDatabase, which most entry points
 * call before touching the handle. Most writes are handed to the executor from AppUtils, so the
 * caller returns before the row changes, and each prepared statement is locked while it is bound
 * and run. updateTasks is the bulk path TaskLoader uses: one transaction that deletes, rewrites
 * and reads back rows. Many interface methods return null or a fixed boolean and only queue a row
 * change.
 */
package com.ap.x.t.android.downloader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ap.x.t.android.cache.model.AppUtils;
import com.ap.x.t.android.cache.model.TaskStore;
import com.ap.x.t.android.downloader.core.constants.DownloadTables;
import com.ap.x.t.android.c.b.model.DownloadChunk;
import com.ap.x.t.android.c.b.model.DownloadInfo;
import com.ap.x.t.android.cache.util.ChunkUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Writes through this class are mostly asynchronous, so a read made right after a write can still
 * see the old row.
 */
public class DownloadDatabase implements TaskStore {
    /**
     * Static and volatile so the double-checked creation in ensureDatabase publishes one handle to
     * every thread and instance; the static helpers below use it directly, so ensureDatabase must
     * have run before them.
     */
    public static volatile SQLiteDatabase database = null;
    /**
     * Assigned, with chunkTable, only inside the branch of ensureDatabase that opens the static
     * handle, so both stay null on an instance whose ensureDatabase runs after the handle already
     * exists; every caller checks them for null and returns.
     */
    public DownloadTable downloaderTable;
    public DownloadTable chunkTable;
    // database是否加载完毕
    public volatile boolean ready;

    /**
     * Double-checked creation locked on the class object. If opening throws, database stays null
     * and callers return early; if a DownloadTable constructor throws, the handle is set but one
     * or both tables stay null.
     */
    public final void ensureDatabase() {
        if (database == null) {
            synchronized (DownloadDatabase.class) {
                if (database == null) {
                    try {
                        database = DownloadDatabaseHelper.getInstance()
                                .getWritableDatabase();
                        downloaderTable = new DownloadTable(database,
                                "downloader",
                                DownloadTables.DOWNLOAD_TABLE_CREATE_SQL,
                                DownloadTables.DOWNLOADER_TABLE_CREATE_POSTFIX);
                        chunkTable = new DownloadTable(database,
                                "downloadChunk",
                                DownloadTables.DOWNLOADER_CHUNK_TABLE_CREATE_SQL,
                                DownloadTables.DOWNLOADER_CHUNK_TABLE_CREATE_POSTFIX);
                    } catch (Exception ignore) {
                        ignore.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Does not call ensureDatabase and returns silently when no handle exists. Deletes the ids in
     * needRemoveTasks from both tables, rewrites each taskInfos row and, for multi-chunk tasks,
     * its chunk rows, then fills chunkLists from the stored chunks of each runningInfos entry.
     * Everything shares one transaction, so an exception at any step rolls back all of it.
     */
    public final void updateTasks(List<Integer> needRemoveTasks,
                            SparseArray<DownloadInfo> taskInfos,
                            SparseArray<DownloadInfo> runningInfos,
                            SparseArray<List<DownloadChunk>> chunkLists) {
        int count = taskInfos.size();
        if (count < 0) {
            return;
        }
        if (database == null) {
            return;
        }
        // Locks on the handle object so two bulk updates cannot interleave their transactions; the
        // single-row writers lock on statements or on this instance instead, not on this object.
        synchronized (database) {
            try {
                database.beginTransaction();
                // remove task
                if (!needRemoveTasks.isEmpty()) {
                    // 拼接成 IN (1, 2, 3) 的形式，id 均为整数
                    String ids = TextUtils.join(", ", needRemoveTasks);
                    // One id list serves both tables because chunk rows use the task id as _id;
                    // for the list [3, 7] the clause is "_id IN (3, 7)", which removes both task
                    // rows and every chunk row of both tasks.
                    database.delete("downloader",
                            "_id IN (" + ids + ")", null);
                    database.delete("downloadChunk",
                            "_id IN (" + ids + ")", null);
                }

                for (int i = 0; i < count; i++) {
                    // The key drives the delete and the chunk lookup while the insert uses
                    // taskInfo.id, so an entry whose key differs from its id moves the row from
                    // the key to the id.
                    int id = taskInfos.keyAt(i);
                    DownloadInfo taskInfo = taskInfos.get(id);
                    // Delete then insert replaces every column of the row rather than updating a
                    // subset.
                    database.delete("downloader",
                            "_id = ?",
                            new String[]{String.valueOf(id)});

                    ContentValues values = new ContentValues();
                    values.put("_id", taskInfo.id);
                    values.put("url", taskInfo.url);
                    values.put("savePath", taskInfo.savePath);
                    values.put("tempPath", taskInfo.tempPath);
                    values.put("name", taskInfo.name);
                    values.put("chunkCount", taskInfo.chunkCount);
                    values.put("status", taskInfo.getStatus());
                    values.put("curBytes", taskInfo.getCurBytes());
                    values.put("totalBytes", taskInfo.totalBytes);
                    values.put("eTag", taskInfo.eTag);
                    // Boolean fields are stored as integer 1 or 0.
                    values.put("onlyWifi", taskInfo.onlyWifi ? 1 : 0);
                    values.put("force", taskInfo.force ? 1 : 0);
                    values.put("retryCount", taskInfo.retryCount);
                    values.put("extra", taskInfo.extra);
                    values.put("mimeType", taskInfo.mimeType);
                    values.put("title", taskInfo.title);
                    values.put("notificationEnable", taskInfo.notificationEnable ? 1 : 0);
                    values.put("notificationVisibility", taskInfo.notificationVisibility);
                    values.put("isFirstDownload", taskInfo.isFirstDownload ? 1 : 0);
                    values.put("isFirstSuccess", taskInfo.isFirstSuccess ? 1 : 0);
                    values.put("needHttpsToHttpRetry", taskInfo.needHttpsToHttpRetry ? 1 : 0);
                    values.put("downloadTime", taskInfo.downloadTime);
                    values.put("packageName", taskInfo.packageName);
                    values.put("md5", taskInfo.md5);
                    values.put("retryDelay", taskInfo.retryDelay ? 1 : 0);
                    values.put("curRetryTime", taskInfo.curRetryTime);
                    // Stored as one less than the field value, for example a field of 1 is written
                    // as 0.
                    values.put("retryDelayStatus", taskInfo.retryDelayStatus - 1);
                    values.put("defaultHttpServiceBackUp", taskInfo.defaultHttpServiceBackUp ? 1 : 0);
                    values.put("chunkRunnableReuse", taskInfo.chunkRunnableReuse ? 1 : 0);
                    database.insert("downloader", null, values);
                    // save chunk rows and update taskInfo
                    if (taskInfo.chunkCount > 1) {
                        List<DownloadChunk> chunks = listItems(id);
                        if (chunks.size() > 0) {
                            database.delete("downloadChunk",
                                    "_id = ?",
                                    new String[]{String.valueOf(id)});
                            for (DownloadChunk chunk : chunks) {
                                chunk.id = taskInfo.getId();
                                ContentValues chunkValues = new ContentValues();
                                chunkValues.put("_id", chunk.id);
                                chunkValues.put("chunkIndex", chunk.chunkIndex);
                                chunkValues.put("startOffset", chunk.startOffset);
                                chunkValues.put("curOffset", chunk.getCurOffset());
                                chunkValues.put("endOffset", chunk.endOffset);
                                chunkValues.put("chunkContentLen", chunk.chunkContentLen);
                                chunkValues.put("hostChunkIndex", chunk.getHostChunkIndex());
                                database.insert("downloadChunk", null, chunkValues);
                            }
                        }
                    }
                }
                // TaskLoader passes the same array as taskInfos and runningInfos, so every task
                // just written has its chunk rows read back here, rebuilt by
                // ChunkUtils.rebuildChunks and stored under its id; a null or empty result leaves
                // chunkLists unchanged for that id.
                if (chunkLists != null) {
                    synchronized (runningInfos) {
                        // rebuild the chunk infos from database
                        int taskCount = runningInfos.size();
                        for (int i = 0; i < taskCount; i++) {
                            DownloadInfo taskInfo = runningInfos.valueAt(i);
                            int id = taskInfo.getId();
                            List rebuildCheckList = listItems(id);
                            List<DownloadChunk> chunkList = ChunkUtils.rebuildChunks(rebuildCheckList);
                            if (chunkList != null && chunkList.size() > 0) {
                                chunkLists.put(id, chunkList);
                            }
                        }
                    }
                }
                // Reached only when no step threw; otherwise endTransactionSafely ends the
                // transaction without this mark and SQLite discards every delete and insert above.
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                endTransactionSafely();
            }
        }
    }

    /**
     * True only when getTaskByKeyId finds a row; a missing handle or a failed query yields false,
     * which makes saveTask take the insert path.
     */
    private boolean exists(int id) {
        // 判断downloader表中是否存在该id
        try {
            DownloadInfo taskinfo = getTaskByKeyId(id);
            if (taskinfo != null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public final DownloadInfo getTaskByKeyId(int id) {
        ensureDatabase();
        if (database == null) {
            return null;
        }
        // 获取downloader表中id为参数id的DownloadInfo
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(
                    String.format("SELECT * FROM %s WHERE %s = ?",
                            "downloader",
                            "_id"), new String[]{
                            Integer.toString(id)
                    });
            if (cursor.moveToNext()) {
                return new DownloadInfo(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * This lookup and the next two run no query and always return null, so callers must handle
     * null.
     */
    @Override
    public final List<DownloadInfo> listTasksByUrl(String downloadUrl) {
        return null;
    }

    @Override
    public final List<DownloadInfo> listTasksByName(String name) {
        return null;
    }

    @Override
    public final List<DownloadInfo> listTasksByTag(String tag) {
        return null;
    }

    @Override
    public final List<DownloadChunk> listItems(int taskId) {
        List<DownloadChunk> list = new ArrayList<>();
        ensureDatabase();
        if (database == null) {
            return list;
        }

        Cursor cursor = null;
        try {
            cursor = database.rawQuery(
                    String.format("SELECT * FROM %s WHERE %s = ?",
                            "downloadChunk",
                            "_id"), new String[]{
                            Integer.toString(taskId)
                    });

            while (cursor.moveToNext()) {
                DownloadChunk chunk = new DownloadChunk(cursor);
                list.add(chunk);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    @Override
    public final void removeTaskById(final int id) {
        ensureDatabase();
        if (database == null || chunkTable == null) {
            return;
        }
        ExecutorService service = AppUtils.getExecutor();
        if (service == null) {
            return;
        }
        service.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SQLiteStatement statement = chunkTable.deleteStatement();
                    deleteById(id, statement);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Binds the key to the first parameter and executes under the statement's lock, so another
     * thread using the same statement object cannot rebind it between bind and execute. Errors are
     * printed, not thrown.
     */
    public static void deleteById(int key, SQLiteStatement deleteTaskStatement) {
        if (deleteTaskStatement == null) {
            return;
        }
        try {
            synchronized (deleteTaskStatement) {
                deleteTaskStatement.bindLong(1, (long) key);
                deleteTaskStatement.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void saveItem(final DownloadChunk chunk) {
        ensureDatabase();
        if (database == null || chunkTable == null) {
            return;
        }
        ExecutorService service = AppUtils.getExecutor();
        if (service == null) {
            return;
        }

        service.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SQLiteStatement statement = chunkTable.insertStatement();
                    insertChunkStatement(chunk, statement);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public final void updateItem(DownloadChunk chunk) {
        saveItem(chunk);
    }

    @Override
    public final void replaceItems(int taskId, List<DownloadChunk> chunkLists) {
        try {
            removeTaskById(taskId);
            if (chunkLists != null) {
                Iterator<DownloadChunk> chunkIterator = chunkLists.iterator();
                // Runs once: the inner loop drains the iterator and the return follows.
                while (true) {
                    while (chunkIterator.hasNext()) {
                        DownloadChunk chunk = chunkIterator.next();
                        if (chunk != null) {
                            saveItem(chunk);
                            if (chunk.hasSubChunks()) {
                                Iterator<DownloadChunk> subChunkIterator = chunk.subChunks
                                        .iterator();
                                while (subChunkIterator.hasNext()) {
                                    DownloadChunk subChunk = subChunkIterator.next();
                                    saveItem(subChunk);
                                }
                            }
                        }
                    }
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * DownloadInfo binds its own column values through bindTo before the insert runs; the
     * statement is locked for the whole bind-and-insert.
     */
    public static void insertTaskStatement(DownloadInfo info,
                                            SQLiteStatement statement) {
        if (info == null) {
            return;
        }
        if (statement == null) {
            return;
        }
        try {
            synchronized (statement) {
                info.bindTo(statement);
                statement.executeInsert();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds seven values in positions 1 to 7, in this order: id, chunkIndex, startOffset,
     * curOffset, endOffset, chunkContentLen, hostChunkIndex, which must match the column order of
     * chunkTable's insert statement. bindIndex ends at 7.
     */
    public static void insertChunkStatement(DownloadChunk chunk,
                                             SQLiteStatement statement) {
        if (chunk == null) {
            return;
        }
        if (statement == null) {
            return;
        }
        try {
            synchronized (statement) {
                chunk.bindIndex = 0;
                // Clears values left from the previous chunk bound to the same statement.
                statement.clearBindings();
                statement.bindLong(++chunk.bindIndex, chunk.id);
                statement.bindLong(++chunk.bindIndex, chunk.chunkIndex);
                statement.bindLong(++chunk.bindIndex, chunk.startOffset);
                statement.bindLong(++chunk.bindIndex, chunk.getCurOffset());
                statement.bindLong(++chunk.bindIndex, chunk.endOffset);
                statement.bindLong(++chunk.bindIndex, chunk.chunkContentLen);
                statement.bindLong(++chunk.bindIndex, chunk.getHostChunkIndex());
                statement.executeInsert();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void updateTaskTime(final int id, final int retryDelay,
                               final long taskTime) {
        ensureDatabase();
        if (id == 0 || retryDelay < 0 || taskTime < 0) {
            return;
        }
        if (database == null || chunkTable == null) {
            return;
        }
        ExecutorService service = AppUtils.getExecutor();
        if (service == null) {
            return;
        }
        service.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SQLiteStatement statement = chunkTable.updateStatement();
                    updateCurOffsetStatement(id, retryDelay, taskTime,
                            statement);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public final void updateTaskProgress(final int id, final int host, final int delay,
                                   final long progress) {
        ensureDatabase();
        if (id == 0 || host < 0 || delay < 0 || progress < 0) {
            return;
        }
        if (database == null || chunkTable == null) {
            return;
        }
        ExecutorService service = AppUtils.getExecutor();
        if (service == null) {
            return;
        }
        service.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SQLiteStatement statement = chunkTable.updateStatement();
                    updateHostOffsetStatement(id, host, delay, progress,
                            statement);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public final void updateTaskStatus(final int id, final int o, final int n,
                                 final int host) {

        ensureDatabase();
        if (id == 0 || host < 0 || host == o || n < 0) {
            return;
        }
        if (database == null || chunkTable == null) {
            return;
        }
        ExecutorService service = AppUtils.getExecutor();
        if (service == null) {
            return;
        }
        service.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SQLiteStatement statement = chunkTable.updateStatement();
                    updateChunkIndexStatement(id, o, n, host, statement);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The statement serves only as the lock object; the change goes through database.update, so
     * the static handle must already be open or the call only prints the error.
     */
    public static void updateChunkIndexStatement(int id, int chunkIndex,
                                                  int hostChunkIndex, int newChunkIndex, SQLiteStatement statement) {
        try {
            synchronized (statement) {
                ContentValues values = new ContentValues();
                values.put("chunkIndex",
                        newChunkIndex);
                database.update("downloadChunk",
                        values, "_id = ? AND chunkIndex = ? AND hostChunkIndex = ?",
                        new String[]{
                                Integer.toString(id),
                                Integer.toString(chunkIndex),
                                Integer.toString(hostChunkIndex),});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets curOffset on the row selected by id and chunk index; the statement is used only as a
     * lock.
     */
    public static void updateCurOffsetStatement(int id, int retryDelay,
                                                 long taskTime, SQLiteStatement deleteStatement) {
        try {
            synchronized (deleteStatement) {
                ContentValues values = new ContentValues();
                values.put("curOffset", taskTime);
                database.update("downloadChunk",
                        values, "_id = ? AND chunkIndex = ?",
                        new String[]{
                                Integer.toString(id),
                                Integer.toString(retryDelay),});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets curOffset on the row selected by id, chunk index and host chunk index; the statement is
     * used only as a lock.
     */
    public static void updateHostOffsetStatement(int id, int hostIndex,
                                                  int delayIndex, long progress, SQLiteStatement deleteStatement) {
        try {
            synchronized (deleteStatement) {
                ContentValues values = new ContentValues();
                values.put("curOffset", progress);
                database.update("downloadChunk",
                        values, "_id = ? AND chunkIndex = ? AND hostChunkIndex = ?",
                        new String[]{
                                Integer.toString(id),
                                Integer.toString(hostIndex),
                                Integer.toString(delayIndex),});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After bindTo fills the column values, the id is bound at position idBindIndex + 1, which has
     * to be the update statement's _id parameter; execute then runs the update under the
     * statement's lock.
     */
    private static void updateTaskId(DownloadInfo info,
                                     SQLiteStatement statement) {
        if (info == null) {
            return;
        }
        if (statement == null) {
            return;
        }
        try {
            synchronized (statement) {
                info.bindTo(statement);
                statement.bindLong(info.idBindIndex + 1, info.getId());
                statement.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final DownloadInfo getTaskByGroup(int groupId, int chunkCount) {
        ensureDatabase();
        if (database == null) {
            return null;
        }

        int tryCount = 10;
        while (database.isDbLockedByCurrentThread() && tryCount > 0) {
            try {
                tryCount--;
                if (tryCount >= 0) {
                    try {
                        Thread.sleep(5L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ContentValues values = new ContentValues();
        values.put("chunkCount", chunkCount);

        database.update("downloader", values,
                "_id = ? ",
                new String[]{Integer.toString(groupId)});
        return null;
    }

    @Override
    public final boolean exists(DownloadInfo taskInfo) {
        ensureDatabase();
        if (taskInfo == null || database == null) {
            return false;
        }
        ExecutorService service = AppUtils.getExecutor();
        if (service == null) {
            return false;
        }
        service.execute(new Runnable() {
            @Override
            public void run() {
                saveTask(taskInfo);
            }
        });
        return true;
    }

    /**
     * Holds the instance lock, which clearAllNow shares. A new row is queued again for insert, while
     * an existing row is updated on this thread.
     */
    public final synchronized void saveTask(final DownloadInfo taskInfo) {
        if (taskInfo == null) {
            return;
        }
        // The existence check runs under this instance's lock, but a queued insert runs later on
        // the executor, after the lock has been released.
        if (!exists(taskInfo.getId())) {
            ensureDatabase();
            // 将taskInfo插入到downloader表中
            ExecutorService service;
            // When the handle, the table wrapper or the executor is missing, the insert is skipped
            // without any signal to the caller.
            if (database != null && downloaderTable != null
                    && (service = AppUtils.getExecutor()) != null) {
                service.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            SQLiteStatement statement = downloaderTable.insertStatement();
                            insertTaskStatement(taskInfo, statement);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else if (downloaderTable != null) {
            try {
                SQLiteStatement statement = downloaderTable.updateStatement();
                updateTaskId(taskInfo, statement);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ends the transaction only if one is open; ending without setTransactionSuccessful rolls it
     * back. Errors are printed.
     */
    private static void endTransactionSafely() {
        try {
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean isReady() {
        return ready;
    }

    @Override
    public final boolean hasTask(int taskId) {
        ensureDatabase();
        if (database == null || downloaderTable == null) {
            return false;
        }
        try {
            SQLiteStatement statement = downloaderTable.deleteStatement();
            deleteById(taskId, statement);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public final boolean isCompleted(final int downloadId) {
        ExecutorService service = AppUtils.getExecutor();
        if (service == null) {
            return false;
        }
        service.execute(new Runnable() {
            @Override
            public void run() {
                hasTask(downloadId);
                removeTaskById(downloadId);
            }
        });
        return true;
    }

    @Override
    public final void clearAll() {
        ensureDatabase();
        if (database == null) {
            return;
        }
        ExecutorService service = AppUtils.getExecutor();
        if (service == null) {
            return;
        }
        service.execute(new Runnable() {
            @Override
            public void run() {
                clearAllNow();
            }
        });
    }

    /**
     * Runs on the calling thread under the instance lock shared with saveTask and empties both
     * tables in one transaction, so either both deletes apply or neither. It does not open the
     * handle; with none, the failure is only printed.
     */
    public final synchronized void clearAllNow() {
        try {
            database.beginTransaction();
            database.delete("downloader", null,
                    null);
            database.delete("downloadChunk",
                    null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransactionSafely();
        }
    }

    @Override
    public final DownloadInfo getTaskByKey(int key, long time, String auth,
            String cookie) {
        ContentValues values = new ContentValues();
        values.put("status", 3);
        values.put("totalBytes", time);
        values.put("eTag", auth);
        if (!TextUtils.isEmpty(cookie)) {
            values.put("name", cookie);
        }
        updateTask(key, values);
        return null;
    }

    /**
     * Shared by the status setters below: changes only the columns in values on the row with this
     * id, on the executor.
     */
    private void updateTask(final int id, final ContentValues values) {
        ensureDatabase();
        if (database == null) {
            return;
        }
        ExecutorService service = AppUtils.getExecutor();
        if (service == null) {
            return;
        }

        service.execute(new Runnable() {
            @Override
            public void run() {
                // At most 10 sleeps of 5 ms, about 50 ms, while this executor thread holds the
                // database lock; after that the update runs anyway.
                int tryCount = 10;
                while (database.isDbLockedByCurrentThread() && tryCount > 0) {
                    try {
                        tryCount--;
                        if (tryCount >= 0) {
                            try {
                                Thread.sleep(5L);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                try {
                    database.update("downloader",
                            values, "_id = ? ",
                            new String[]{
                                    String.valueOf(id)
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * This method and the next two do nothing: no row is written and getTaskById always returns
     * null.
     */
    @Override
    public final void updateTask(DownloadInfo info) {
    }

    @Override
    public final void saveItems(int id, List<DownloadChunk> chunks) {
    }

    @Override
    public final DownloadInfo getTaskById(int id) {
        return null;
    }

    @Override
    public final DownloadInfo getTaskByTime(int id, long longValue) {
        ContentValues values = new ContentValues();
        values.put("status", -1);
        values.put("curBytes", longValue);
        if (longValue > 0) {
            values.put("isFirstDownload", 0);
        }
        updateTask(id, values);
        return null;
    }

    @Override
    public final DownloadInfo getTaskByIdAndTime(int id, long longValue) {
        ContentValues values = new ContentValues();
        values.put("status", 4);
        values.put("curBytes", longValue);
        updateTask(id, values);
        return null;
    }

    @Override
    public final DownloadInfo getTaskByStatus(int id) {
        ContentValues values = new ContentValues();
        values.put("status", 5);
        values.put("isFirstDownload", 0);
        updateTask(id, values);
        return null;
    }

    @Override
    public final DownloadInfo getTaskByPath(int id, long longValue) {
        ContentValues values = new ContentValues();
        values.put("status", -3);
        values.put("curBytes", longValue);
        values.put("isFirstDownload", 0);
        values.put("isFirstSuccess", 0);
        updateTask(id, values);
        return null;
    }

    @Override
    public final DownloadInfo getTaskByFile(int id, long longValue) {
        ContentValues values = new ContentValues();
        values.put("status", -2);
        values.put("curBytes", longValue);
        updateTask(id, values);
        return null;
    }

    @Override
    public final DownloadInfo getTaskByGroupId(int id) {
        ContentValues values = new ContentValues();
        values.put("status", 1);
        updateTask(id, values);
        return null;
    }

    @Override
    public final DownloadInfo getTaskByIndex(int id) {
        ContentValues values = new ContentValues();
        values.put("status", -7);
        updateTask(id, values);
        return null;
    }



}
