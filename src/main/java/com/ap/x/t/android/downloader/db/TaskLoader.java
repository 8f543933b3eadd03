/*
 * Loads stored tasks when run, sorting each row by its status and its saved file before it reaches
 * memory. Statuses 4, 3, -1 and 5 always become -5, and statuses 1 and 2 become -5 when bytes were
 * already written. Surviving tasks go to DownloadDatabase.updateTasks as both the tasks to write
 * and the running tasks, so their chunk rows are rewritten and rebuilt into chunkLists. The
 * caller's taskInfos is locked whenever it is read or written, and database.ready becomes true
 * only after onLoaded when a callback was given.
 */
package com.ap.x.t.android.downloader.db;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ap.x.t.android.cache.model.AppUtils;
import com.ap.x.t.android.cache.model.DownloadCallback;
import com.ap.x.t.android.c.b.model.DownloadChunk;
import com.ap.x.t.android.c.b.model.DownloadInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads every downloader row, drops those failing the rules below, re-keys the rest by the
 * callback's id, and persists through updateTasks. It then removes inactive tasks, adds the rest
 * to taskInfos (the store's records; a task already there keeps its record and row) and reports
 * onLoaded.
 */
public final class TaskLoader implements Runnable {
    final DownloadDatabase database;
    /**
     * Shared with the caller and guarded by its own monitor; keyed by task id.
     */
    final SparseArray taskInfos;
    /**
     * Receives rebuilt chunk lists from updateTasks; entries of inactive tasks are removed
     * afterwards.
     */
    final SparseArray chunkLists;
    final LoadCallback callback;

    public TaskLoader(DownloadDatabase database, SparseArray<DownloadInfo> taskInfos,
                      SparseArray<List<DownloadChunk>> ckLists, LoadCallback callback) {
        this.database = database;
        this.taskInfos = taskInfos;
        this.chunkLists = ckLists;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Returns without calling onLoaded when the handle cannot be opened, so ready stays false.
        this.database.ensureDatabase();
        if (DownloadDatabase.database == null) {
            return;
        }
        SparseArray<DownloadInfo> downloadTaskInfos = new SparseArray<>();
        // Decides each task's id; with no callback newTaskId stays 0, so every surviving task
        // whose stored id is not 0 is re-keyed to 0.
        DownloadCallback callback = AppUtils.getCallback();
        ArrayList needRemoveTasks = new ArrayList();

        Cursor cursor = null;
        int taskId;
        try {
            cursor = DownloadDatabase.database.rawQuery("SELECT * FROM downloader", null);
            while (cursor.moveToNext()) {
                boolean needDelete = false;
                DownloadInfo taskInfo = new DownloadInfo(cursor);
                synchronized (taskInfos) {
                    if (taskInfos.get(taskInfo.getId()) != null) {
                        continue;
                    }
                }
                boolean bConverOldStatus = false;
                int status = taskInfo.getStatus();
                // Example: status 2 with curBytes 100 becomes -5, status 2 with curBytes 0 stays
                // 2, and status 4 becomes -5 regardless of bytes.
                if (status != 4 && status != 3 && status != -1 && status != 5) {
                    if (status != 1 && status != 2) {
                        bConverOldStatus = false;
                    } else {
                        if (taskInfo.getCurBytes() > 0) {
                            bConverOldStatus = true;
                        }
                    }
                } else {
                    bConverOldStatus = true;
                }
                if (bConverOldStatus) {
                    taskInfo.setStatus(-5);
                }
                // After the conversion above, any remaining status 1 has curBytes of 0 or less, so
                // such a task is always deleted; a task at -3 is kept only while its file exists,
                // and any other status only with a valid path.
                if (!(TextUtils.isEmpty(taskInfo.savePath) || TextUtils.isEmpty(taskInfo.name))) {
                    File saveFile = new File(taskInfo.savePath, taskInfo.name);
                    if (taskInfo.getStatus() == -3 && !saveFile.exists()) {
                        needDelete = true;
                    } else if (taskInfo.getStatus() == 1 && taskInfo.getCurBytes() <= 0
                            || taskInfo.getStatus() != -3 && !taskInfo.hasValidPath()) {
                        needDelete = true;
                    }
                } else {
                    needDelete = true;
                }
                if (needDelete) {
                    needRemoveTasks.add(Integer.valueOf(taskInfo.getId()));
                } else {
                    // When the id changes, the task sits under both its old and new keys; for old
                    // 12 and new 40, keys 12 and 40 hold the same object with id 40, so
                    // updateTasks moves row 12 to 40 and the key 12 entry is dropped below.
                    int oldTaskId = taskInfo.getId();
                    int newTaskId = 0;
                    if (callback != null) {
                        newTaskId = callback.resolveTaskId(taskInfo.url, taskInfo.savePath);
                    }
                    if (newTaskId != oldTaskId) {
                        taskId = newTaskId;
                        taskInfo.id = taskId;
                        downloadTaskInfos.put(oldTaskId, taskInfo);
                    }
                    synchronized (downloadTaskInfos) {
                        downloadTaskInfos.put(taskInfo.getId(), taskInfo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e3) {
                e3.printStackTrace();
            }
            // Runs in finally, so tasks collected before a read failure are still written and
            // loaded.
            this.database.updateTasks(needRemoveTasks, downloadTaskInfos, downloadTaskInfos, this.chunkLists);
            try {
                synchronized (downloadTaskInfos) {
                    // get all need remove task ids
                    ArrayList<Integer> taskIdsToRemove = new ArrayList<>();
                    DownloadInfo info;
                    int count = downloadTaskInfos.size();
                    for (int i = 0; i < count; i++) {
                        int key = downloadTaskInfos.keyAt(i);
                        info = downloadTaskInfos.get(key);
                        // A key different from the task's id marks the old-id entry. An entry at
                        // key 0 is never removed here, even when inactive.
                        if (info != null && key != info.getId()) {
                            // drop the entry left under the task's old id
                            taskIdsToRemove.add(Integer.valueOf(key));
                        } else if (key != 0) {
                            // Inactive tasks leave both maps but keep the rows updateTasks just
                            // wrote.
                            if (info != null && !info.isActive()) {
                                // collect the task ids to remove
                                taskIdsToRemove.add(Integer.valueOf(info.getId()));
                                chunkLists.remove(info.getId());
                            }
                        }
                    }
                    // remove task info from downloaderTasks
                    for (int idToRemove : taskIdsToRemove) {
                        downloadTaskInfos.remove(idToRemove);
                    }
                }
                // Only ids not already in taskInfos are added, so existing records are never
                // replaced.
                synchronized (taskInfos) {
                    for (int i = 0; i < downloadTaskInfos.size(); i++) {
                        if (taskInfos.get(downloadTaskInfos.keyAt(i)) == null) {
                            taskInfos.put(downloadTaskInfos.keyAt(i), downloadTaskInfos.valueAt(i));
                        }
                    }
                }
                if (this.callback != null) {
                    this.callback.onLoaded();
                    database.ready = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
