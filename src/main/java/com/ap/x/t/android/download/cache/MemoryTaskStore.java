/*
 * Keeps this process's task records and chunk lists in two SparseArrays keyed by task id, each
 * guarded by locking its own array. Most status updates go through one helper. It looks the record
 * up and sets a status code, and also the current bytes when given a non-negative count. It then
 * returns the same record, or null for an unknown id. Records are stored and handed out as the
 * objects themselves, so callers and the store see each other's changes. Dropping a task's record
 * and dropping its chunks are separate calls; isCompleted makes both.
 */
package com.ap.x.t.android.download.cache;

import android.text.TextUtils;
import android.util.SparseArray;

import com.ap.x.t.android.c.b.model.DownloadChunk;
import com.ap.x.t.android.c.b.model.DownloadInfo;
import com.ap.x.t.android.cache.model.TaskStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The tasks and chunk lists of this process, by task id. Each update does to the record in memory
 * what DownloadDatabase does to its row; reads are served from here.
 */
public final class MemoryTaskStore implements TaskStore {
    /**
     * Every method here locks taskMap before reading or writing it. Code using this public field
     * directly needs the same lock.
     */
    public final SparseArray<DownloadInfo> taskMap = new SparseArray<>();
    /**
     * Guarded the same way by locking chunkMap itself.
     */
    public final SparseArray<List<DownloadChunk>> chunkMap = new SparseArray<>();

    private DownloadInfo task(int id) {
        synchronized (taskMap) {
            return taskMap.get(id);
        }
    }

    /**
     * A negative curBytes leaves the byte count unchanged. For example, getTaskByKey passes -1, so
     * only its status changes.
     */
    private DownloadInfo status(int id, int status, long curBytes) {
        DownloadInfo info = task(id);
        if (info != null) {
            info.setStatus(status);
            if (curBytes >= 0) {
                info.setCurBytes(curBytes);
            }
        }
        return info;
    }

    /**
     * field 0 matches url, 1 matches name, and any other value matches mimeType. A null or empty
     * value returns an empty list without scanning.
     */
    private List<DownloadInfo> find(String value, int field) {
        List<DownloadInfo> list = new ArrayList<>();
        if (TextUtils.isEmpty(value)) {
            return list;
        }
        synchronized (taskMap) {
            for (int i = 0; i < taskMap.size(); i++) {
                DownloadInfo info = taskMap.valueAt(i);
                String v = field == 0 ? info.url : field == 1 ? info.name : info.mimeType;
                // A record already in the list, as judged by equals, is not added again.
                if (value.equals(v) && !list.contains(info)) {
                    list.add(info);
                }
            }
        }
        return list;
    }

    private DownloadChunk chunk(int id, int chunkIndex, int hostChunkIndex) {
        synchronized (chunkMap) {
            List<DownloadChunk> chunks = chunkMap.get(id);
            if (chunks != null) {
                for (DownloadChunk chunk : chunks) {
                    // A negative hostChunkIndex matches any host index, so the first chunk in list
                    // order with that chunkIndex wins; updateTaskTime relies on this by passing
                    // -1. An id with no list gives null.
                    if (chunk.chunkIndex == chunkIndex && (hostChunkIndex < 0 || chunk.getHostChunkIndex() == hostChunkIndex)) {
                        return chunk;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public DownloadInfo getTaskByGroup(int id, int chunkCount) {
        DownloadInfo info = task(id);
        if (info != null) {
            // Only chunkCount changes; the status is left as it was.
            info.chunkCount = chunkCount;
        }
        return info;
    }

    @Override
    public DownloadInfo getTaskById(int id) {
        return task(id);
    }

    @Override
    public DownloadInfo getTaskByTime(int id, long curBytes) {
        DownloadInfo info = status(id, -1, curBytes);
        // isFirstDownload is cleared only once bytes exist. For example, curBytes 0 sets status -1
        // but leaves the flag set.
        if (info != null && curBytes > 0) {
            info.isFirstDownload = false;
        }
        return info;
    }

    @Override
    public DownloadInfo getTaskByPath(int id, long curBytes) {
        // -3 is the status TaskDispatcher treats as successful: start skips such a task and
        // isCompleted tests for it.
        DownloadInfo info = status(id, -3, curBytes);
        if (info != null) {
            info.isFirstDownload = false;
            info.isFirstSuccess = false;
        }
        return info;
    }

    @Override
    public DownloadInfo getTaskByFile(int id, long curBytes) {
        // -2 is the status TaskDispatcher.isPaused checks, and StatusMapper folds it into 2,
        // paused.
        return status(id, -2, curBytes);
    }

    @Override
    public DownloadInfo getTaskByKey(int id, long totalBytes, String eTag, String name) {
        // Status 3 is set and the bytes are left alone. The eTag is overwritten even with null,
        // but a null or empty name keeps the old name.
        DownloadInfo info = status(id, 3, -1);
        if (info != null) {
            info.totalBytes = totalBytes;
            info.eTag = eTag;
            if (!TextUtils.isEmpty(name)) {
                info.name = name;
            }
        }
        return info;
    }

    @Override
    public DownloadInfo getTaskByIdAndTime(int id, long curBytes) {
        return status(id, 4, curBytes);
    }

    /**
     * TaskWorker.start sets status 1 on the record itself and calls this later, on the executor,
     * when the task may have moved on; so the status is left as it is.
     */
    @Override
    public DownloadInfo getTaskByGroupId(int id) {
        return task(id);
    }

    @Override
    public boolean exists(DownloadInfo info) {
        if (info == null) {
            return false;
        }
        synchronized (taskMap) {
            // The record is put by id, replacing any earlier record with that id. The result is
            // false only for null.
            taskMap.put(info.getId(), info);
        }
        return true;
    }

    @Override
    public void updateTask(DownloadInfo info) {
        exists(info);
    }

    @Override
    public void updateTaskStatus(int id, int chunkIndex, int hostChunkIndex, int newChunkIndex) {
        DownloadChunk chunk = chunk(id, chunkIndex, hostChunkIndex);
        if (chunk != null) {
            chunk.chunkIndex = newChunkIndex;
        }
    }

    @Override
    public void updateTaskProgress(int id, int chunkIndex, int hostChunkIndex, long curOffset) {
        DownloadChunk chunk = chunk(id, chunkIndex, hostChunkIndex);
        if (chunk != null) {
            chunk.curOffset = curOffset;
        }
    }

    @Override
    public void saveItem(DownloadChunk chunk) {
        if (chunk == null) {
            return;
        }
        synchronized (chunkMap) {
            List<DownloadChunk> chunks = chunkMap.get(chunk.id);
            if (chunks == null) {
                chunks = new ArrayList<>();
                chunkMap.put(chunk.id, chunks);
            }
            // The chunk is appended without looking for one with the same index, so saving it
            // twice gives two entries. updateItem behaves the same way.
            chunks.add(chunk);
        }
    }

    @Override
    public void updateTaskTime(int id, int chunkIndex, long curOffset) {
        DownloadChunk chunk = chunk(id, chunkIndex, -1);
        if (chunk != null) {
            chunk.curOffset = curOffset;
        }
    }

    @Override
    public List<DownloadChunk> listItems(int id) {
        synchronized (chunkMap) {
            // This returns the stored list itself, or null when the id has none. Changing that
            // list changes the store.
            return chunkMap.get(id);
        }
    }

    @Override
    public DownloadInfo getTaskByKeyId(int id) {
        return task(id);
    }

    @Override
    public void updateItem(DownloadChunk chunk) {
        saveItem(chunk);
    }

    @Override
    public DownloadInfo getTaskByStatus(int id) {
        // Status 5 is positive, so StatusMapper reports it as 1, active.
        DownloadInfo info = status(id, 5, -1);
        if (info != null) {
            info.isFirstDownload = false;
        }
        return info;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public List<DownloadInfo> listTasksByUrl(String url) {
        return find(url, 0);
    }

    /** Drops the task record; its chunks stay, as with the database row. */
    @Override
    public boolean hasTask(int id) {
        synchronized (taskMap) {
            boolean had = taskMap.get(id) != null;
            taskMap.remove(id);
            return had;
        }
    }

    @Override
    public List<DownloadInfo> listTasksByName(String name) {
        return find(name, 1);
    }

    @Override
    public void removeTaskById(int id) {
        synchronized (chunkMap) {
            chunkMap.remove(id);
        }
    }

    /** By MIME type. */
    @Override
    public List<DownloadInfo> listTasksByTag(String mimeType) {
        return find(mimeType, 2);
    }

    @Override
    public void saveItems(int id, List<DownloadChunk> chunks) {
        synchronized (chunkMap) {
            // The list is copied, so later changes to the caller's list don't reach the store.
            // replaceItems skips a null list and leaves the task's chunks as they were.
            chunkMap.put(id, new ArrayList<>(chunks));
        }
    }

    @Override
    public DownloadInfo getTaskByIndex(int id) {
        // -7 is neither positive nor -2 or -5, so StatusMapper folds it into 3, ended.
        return status(id, -7, -1);
    }

    @Override
    public void replaceItems(int id, List<DownloadChunk> chunks) {
        if (chunks != null) {
            saveItems(id, chunks);
        }
    }

    /** Drops the task record and its chunks. */
    @Override
    public boolean isCompleted(int id) {
        removeTaskById(id);
        // The chunks go first, then the record. The result says only whether a record existed.
        return hasTask(id);
    }

    @Override
    public void clearAll() {
        // The two maps are cleared under separate locks, so a reader between the two steps can
        // still see chunks for tasks already gone.
        synchronized (taskMap) {
            taskMap.clear();
        }
        synchronized (chunkMap) {
            chunkMap.clear();
        }
    }
}
