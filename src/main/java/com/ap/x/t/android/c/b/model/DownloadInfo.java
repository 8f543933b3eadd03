/*
 * Holds one task's state in three forms: a "downloader" row read by the Cursor constructor, the
 * same columns bound to a statement by bindTo, and a Parcel written and read in matching order.
 * The Parcel carries fields the row lacks, namely customPackageName, groupId, groupKey, hidden,
 * progressDivisor, updateInterval and four extra booleans, but it does not carry running, headers,
 * taskState, retryStatus, idBindIndex or progress. status and curBytes are volatile so that other
 * threads see writes. progress changes only when updateProgress or resetProgress is called.
 */
package com.ap.x.t.android.c.b.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ap.x.t.android.download.core.constants.RetryStatus;
import com.ap.x.t.android.download.core.constants.StatusUtil;
import com.ap.x.t.android.download.core.constants.TaskState;

import java.io.File;
import java.util.List;

/**
 * One download task: what to fetch, where the file goes, and how far it got. A "downloader" row
 * holds the persisted fields, in the column order bindTo uses. Status codes: 1 started, 3 file
 * info known, 4 running, 5 data complete, -1 failed, -2 paused, -3 successful, -4 canceled, -5
 * interrupted (set when rows are loaded at start-up).
 */
public class DownloadInfo implements Parcelable {
    /**
     * Primary key, read from _id and bound to slot 1.
     */
    public int id;
    public String url;
    /** Directory of the file. */
    public String savePath;
    public String tempPath;
    /** File name inside savePath. */
    public String name;
    /**
     * A new task starts with one chunk; a loaded row overrides this.
     */
    public int chunkCount = 1;
    private volatile int status;
    /**
     * Volatile gives visibility but does not make += atomic, which is why addBytes holds the lock.
     */
    private volatile long curBytes;
    /**
     * A value of zero or less means the size is unknown, and updateProgress then reports 0 instead
     * of dividing.
     */
    public long totalBytes;
    public String eTag;
    public boolean onlyWifi;
    public boolean force;
    public int retryCount;
    public String extra;
    public String mimeType;
    public String title;
    public boolean notificationEnable;
    public int notificationVisibility;
    /**
     * Starts true for a new task; the Cursor constructor replaces it with the stored flag.
     */
    public boolean isFirstDownload = true;
    public boolean isFirstSuccess = true;
    public boolean needHttpsToHttpRetry;
    public long downloadTime;
    public String packageName;
    public String md5;
    public boolean retryDelay;
    public int curRetryTime;
    /**
     * Kept one above the stored column, because bindTo subtracts 1 and the Cursor constructor adds
     * 1, so a field value of 3 is stored as 2. The Parcel carries the field value unchanged.
     */
    public int retryDelayStatus;
    public boolean defaultHttpServiceBackUp;
    public boolean chunkRunnableReuse;

    // Not persisted.
    public String customPackageName;
    public int groupId;
    public String groupKey;
    /** Bit flags read by TaskUtils: 1 hidden, 2 deleted. */
    public int hidden;
    public boolean installAfterDownload;
    public boolean silentInstall;
    public boolean runInRemoteProcess;
    /**
     * Neither stored nor parcelled, so every copy built from a Cursor or a Parcel starts false.
     */
    public volatile boolean running;
    /** Resumed with a Range request, and progress reaches the listeners. */
    public boolean resumable = true;
    /**
     * Parcelled but not stored, so a task loaded from a row has 0 here.
     */
    public int progressDivisor;
    /** Shortest time between two progress notices, in ms. */
    public int updateInterval = 100;
    /**
     * Neither stored nor parcelled, so a copy read from a Parcel has null headers.
     */
    public List<ExtraInfo> headers;
    /**
     * Not stored or parcelled, so this is null in any copy read from a Cursor or a Parcel.
     */
    public volatile TaskState taskState;
    public volatile RetryStatus retryStatus;
    /** Last slot bindTo filled. */
    public int idBindIndex;
    /** Percentage of totalBytes done, kept by updateProgress. */
    public int progress;

    /**
     * Leaves every field at its declared default, for example chunkCount 1, status 0 and
     * updateInterval 100.
     */
    public DownloadInfo() {
    }

    /**
     * Looks each column up by name, so the column order of the query does not matter. Integer
     * flags count as true when they are non-zero. Fields that are not persisted keep their
     * defaults, for example resumable stays true and hidden stays 0.
     */
    public DownloadInfo(Cursor c) {
        id = c.getInt(c.getColumnIndex("_id"));
        url = c.getString(c.getColumnIndex("url"));
        savePath = c.getString(c.getColumnIndex("savePath"));
        tempPath = c.getString(c.getColumnIndex("tempPath"));
        name = c.getString(c.getColumnIndex("name"));
        chunkCount = c.getInt(c.getColumnIndex("chunkCount"));
        status = c.getInt(c.getColumnIndex("status"));
        curBytes = c.getLong(c.getColumnIndex("curBytes"));
        totalBytes = c.getLong(c.getColumnIndex("totalBytes"));
        eTag = c.getString(c.getColumnIndex("eTag"));
        onlyWifi = c.getInt(c.getColumnIndex("onlyWifi")) != 0;
        force = c.getInt(c.getColumnIndex("force")) != 0;
        retryCount = c.getInt(c.getColumnIndex("retryCount"));
        extra = c.getString(c.getColumnIndex("extra"));
        mimeType = c.getString(c.getColumnIndex("mimeType"));
        title = c.getString(c.getColumnIndex("title"));
        notificationEnable = c.getInt(c.getColumnIndex("notificationEnable")) != 0;
        notificationVisibility = c.getInt(c.getColumnIndex("notificationVisibility"));
        isFirstDownload = c.getInt(c.getColumnIndex("isFirstDownload")) != 0;
        isFirstSuccess = c.getInt(c.getColumnIndex("isFirstSuccess")) != 0;
        needHttpsToHttpRetry = c.getInt(c.getColumnIndex("needHttpsToHttpRetry")) != 0;
        downloadTime = c.getLong(c.getColumnIndex("downloadTime"));
        packageName = c.getString(c.getColumnIndex("packageName"));
        md5 = c.getString(c.getColumnIndex("md5"));
        retryDelay = c.getInt(c.getColumnIndex("retryDelay")) != 0;
        curRetryTime = c.getInt(c.getColumnIndex("curRetryTime"));
        // Stored one below the field (see DownloadDatabase.updateTasks and bindTo).
        retryDelayStatus = c.getInt(c.getColumnIndex("retryDelayStatus")) + 1;
        defaultHttpServiceBackUp = c.getInt(c.getColumnIndex("defaultHttpServiceBackUp")) != 0;
        chunkRunnableReuse = c.getInt(c.getColumnIndex("chunkRunnableReuse")) != 0;
    }

    /**
     * Binds every column of the "downloader" table, in DownloadTables order, from slot 1 on;
     * idBindIndex ends on the last slot filled.
     */
    public void bindTo(SQLiteStatement s) {
        // The same compiled statement can be reused for many tasks, so values left from an earlier
        // task are cleared first.
        s.clearBindings();
        // Starting at 0 makes the first pre-increment bind slot 1, which is SQLite's first
        // parameter index.
        idBindIndex = 0;
        s.bindLong(++idBindIndex, id);
        bindString(s, ++idBindIndex, url);
        bindString(s, ++idBindIndex, savePath);
        bindString(s, ++idBindIndex, tempPath);
        bindString(s, ++idBindIndex, name);
        s.bindLong(++idBindIndex, chunkCount);
        s.bindLong(++idBindIndex, status);
        s.bindLong(++idBindIndex, curBytes);
        s.bindLong(++idBindIndex, totalBytes);
        bindString(s, ++idBindIndex, eTag);
        // Booleans go in as 1 or 0, which matches the != 0 test when the row is read back.
        s.bindLong(++idBindIndex, onlyWifi ? 1 : 0);
        s.bindLong(++idBindIndex, force ? 1 : 0);
        s.bindLong(++idBindIndex, retryCount);
        bindString(s, ++idBindIndex, extra);
        bindString(s, ++idBindIndex, mimeType);
        bindString(s, ++idBindIndex, title);
        s.bindLong(++idBindIndex, notificationEnable ? 1 : 0);
        s.bindLong(++idBindIndex, notificationVisibility);
        s.bindLong(++idBindIndex, isFirstDownload ? 1 : 0);
        s.bindLong(++idBindIndex, isFirstSuccess ? 1 : 0);
        s.bindLong(++idBindIndex, needHttpsToHttpRetry ? 1 : 0);
        s.bindLong(++idBindIndex, downloadTime);
        bindString(s, ++idBindIndex, packageName);
        bindString(s, ++idBindIndex, md5);
        s.bindLong(++idBindIndex, retryDelay ? 1 : 0);
        s.bindLong(++idBindIndex, curRetryTime);
        // Stores one less than the field, and the read path adds it back; a field value of 1 is
        // stored as 0.
        s.bindLong(++idBindIndex, retryDelayStatus - 1);
        s.bindLong(++idBindIndex, defaultHttpServiceBackUp ? 1 : 0);
        // This is slot 29, so idBindIndex ends at 29.
        s.bindLong(++idBindIndex, chunkRunnableReuse ? 1 : 0);
    }

    /**
     * SQLiteStatement.bindString rejects null, so a null string is bound as SQL NULL instead.
     */
    private static void bindString(SQLiteStatement s, int index, String value) {
        if (value == null) {
            s.bindNull(index);
        } else {
            s.bindString(index, value);
        }
    }

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCurBytes() {
        return curBytes;
    }

    public void setCurBytes(long bytes) {
        curBytes = bytes;
    }

    /**
     * The lock turns the read, add and write into one step, so two threads adding 100 and 200 to 0
     * leave 300.
     */
    public synchronized void addBytes(long bytes) {
        curBytes += bytes;
    }

    public int getUpdateInterval() {
        return updateInterval;
    }

    public String getSavePath() {
        return savePath;
    }

    /**
     * Only status 1 counts as started, so a running task with status 4 returns false.
     */
    public boolean isStarted() {
        return status == 1;
    }

    /** Over for good: successful, failed or canceled. */
    public boolean isFinished() {
        return StatusUtil.isTerminal(status);
    }

    /** False for a task marked deleted. */
    public boolean isActive() {
        // Tests bit 2 only: hidden 3 gives false, and hidden 1 gives true.
        return (hidden & 2) == 0;
    }

    public boolean hasValidPath() {
        // Needs both savePath and name to be non-empty and savePath to be an existing directory;
        // the file itself does not have to exist.
        return !TextUtils.isEmpty(savePath) && !TextUtils.isEmpty(name) && new File(savePath).isDirectory();
    }

    /** Whether the tertiary (notification) listener hears of this task. */
    public boolean hasSecondaryListener() {
        return notificationEnable;
    }

    public void resetProgress() {
        progress = 0;
    }

    public void updateProgress() {
        // Multiplies before dividing so that integer division keeps the percentage: 250 of 1000
        // bytes gives 25000 / 1000 = 25. A total of 0 or less gives 0 instead of a division by
        // zero.
        progress = totalBytes > 0 ? (int) (curBytes * 100 / totalBytes) : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel d, int flags) {
        // A Parcel carries no field names, so this order has to match the Parcel constructor field
        // by field, and any new field goes in at the same place in both.
        d.writeInt(id);
        d.writeString(url);
        d.writeString(savePath);
        d.writeString(tempPath);
        d.writeString(name);
        d.writeInt(chunkCount);
        d.writeInt(status);
        d.writeLong(curBytes);
        d.writeLong(totalBytes);
        d.writeString(eTag);
        d.writeInt(retryCount);
        d.writeString(extra);
        d.writeString(mimeType);
        d.writeString(title);
        d.writeString(packageName);
        d.writeString(customPackageName);
        d.writeString(md5);
        d.writeLong(downloadTime);
        d.writeInt(curRetryTime);
        d.writeInt(retryDelayStatus);
        d.writeInt(notificationVisibility);
        d.writeInt(groupId);
        d.writeString(groupKey);
        d.writeInt(hidden);
        d.writeInt(progressDivisor);
        d.writeInt(updateInterval);
        // Thirteen flags go in one array. The reader allocates exactly 13, and readBooleanArray
        // throws if the written length differs.
        d.writeBooleanArray(new boolean[]{onlyWifi, force, notificationEnable, isFirstDownload, isFirstSuccess,
                needHttpsToHttpRetry, retryDelay, defaultHttpServiceBackUp, chunkRunnableReuse, installAfterDownload,
                silentInstall, runInRemoteProcess, resumable});
    }

    /**
     * Protected, so code outside the package and its subclasses gets instances through CREATOR.
     */
    protected DownloadInfo(Parcel in) {
        id = in.readInt();
        url = in.readString();
        savePath = in.readString();
        tempPath = in.readString();
        name = in.readString();
        chunkCount = in.readInt();
        status = in.readInt();
        curBytes = in.readLong();
        totalBytes = in.readLong();
        eTag = in.readString();
        retryCount = in.readInt();
        extra = in.readString();
        mimeType = in.readString();
        title = in.readString();
        packageName = in.readString();
        customPackageName = in.readString();
        md5 = in.readString();
        downloadTime = in.readLong();
        curRetryTime = in.readInt();
        retryDelayStatus = in.readInt();
        notificationVisibility = in.readInt();
        groupId = in.readInt();
        groupKey = in.readString();
        hidden = in.readInt();
        progressDivisor = in.readInt();
        updateInterval = in.readInt();
        boolean[] b = new boolean[13];
        in.readBooleanArray(b);
        onlyWifi = b[0];
        force = b[1];
        notificationEnable = b[2];
        isFirstDownload = b[3];
        isFirstSuccess = b[4];
        needHttpsToHttpRetry = b[5];
        retryDelay = b[6];
        defaultHttpServiceBackUp = b[7];
        chunkRunnableReuse = b[8];
        installAfterDownload = b[9];
        silentInstall = b[10];
        runInRemoteProcess = b[11];
        resumable = b[12];
    }

    public static final Creator<DownloadInfo> CREATOR = new Creator<DownloadInfo>() {
        @Override
        public DownloadInfo createFromParcel(Parcel in) {
            return new DownloadInfo(in);
        }

        @Override
        public DownloadInfo[] newArray(int size) {
            // The array comes back filled with nulls for the framework to populate.
            return new DownloadInfo[size];
        }
    };

    /**
     * Starts a task from its URL; the other fields are set on the built info.
     */
    public static final class DownloadInfoBuilder {
        /**
         * build copies only this url; every other field gets its DownloadInfo default.
         */
        private String url;

        /**
         * With no url given, build returns an info whose url is null.
         */
        public DownloadInfoBuilder() {
        }

        public DownloadInfoBuilder(String url) {
            this.url = url;
        }

        public DownloadInfo build() {
            DownloadInfo info = new DownloadInfo();
            info.url = url;
            return info;
        }
    }
}
