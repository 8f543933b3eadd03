package com.ap.x.t.android.core.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.ap.x.t.android.c.b.depend.DownloadStatusListener;
import com.ap.x.t.android.c.b.model.DownloadInfo;
import com.ap.x.t.android.c.b.model.DownloadTaskHolder;
import com.ap.x.t.android.cache.model.AppUtils;
import com.ap.x.t.android.cache.model.DownloadManager;
import com.ap.x.t.android.cache.model.DownloadStatusCache;
import com.ap.x.t.android.cache.model.SyncTaskRunnable;
import com.ap.x.t.android.cache.model.TaskController;
import com.ap.x.t.android.core.download.task.TaskState;
import com.ap.x.t.android.core.downloader.cache.DownloadCache;
import com.ap.x.t.android.core.install.ApkInstallListener;
import com.ap.x.t.android.core.install.DownloadConfig;
import com.ap.x.t.android.core.manager.depend.TaskManager;

import java.io.File;

/**
 * Starts app downloads from a DownloadConfig and installs what they fetched. A download goes to
 * the config's savePath, or the app's download directory, under its file name or the URL's last
 * segment; its id comes from the URL and that directory.
 */
public final class InstallManager {
    private static final InstallManager INSTANCE = new InstallManager();
    /** Retries of a download whose config enables them. */
    private static final int RETRY_COUNT = 3;

    /** Opens a downloaded package with the system installer. */
    public TaskManager taskManager = new TaskManager() {
        @Override
        public void handle(DownloadInfo info) {
            Context context = AppUtils.getContext();
            File file = new File(info.savePath, info.name);
            DownloadStatusListener uris = DownloadManager.getStatusListener(info.getId());
            Uri uri = uris != null ? uris.buildUri("file", file.getAbsolutePath()) : null;
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW)
                        .setDataAndType(uri != null ? uri : Uri.fromFile(file), info.mimeType)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void notifyInstalled(int id, int type, String packageName) {
            DownloadInfo info = DownloadManager.getTaskExtra(id);
            if (info != null) {
                info.packageName = packageName;
            }
        }
    };

    public static InstallManager getInstance() {
        return INSTANCE;
    }

    private static String downloadDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        return (dir != null ? dir : new File(context.getFilesDir(), "downloads")).getAbsolutePath();
    }

    /**
     * Starts the download and returns its task id; a download of the same URL and directory that
     * is running gets the config's listener instead. 0 when nothing could start.
     */
    public int addDownloadTask(DownloadConfig config) {
        Context context = config.appContext;
        DownloadManager.getInstance(context);
        String dir = TextUtils.isEmpty(config.savePath) ? downloadDir(context) : config.savePath;
        int id = AppUtils.generateTaskId(config.url, dir);
        if (DownloadManager.isRunning(id)) {
            DownloadManager.setCallback(id, config.downloadCallback);
            return id;
        }
        String name = config.fileName;
        if (TextUtils.isEmpty(name)) {
            name = Uri.parse(config.url).getLastPathSegment();
        }
        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(id);
        }
        // A task stored earlier (reloaded at start-up) starts again from its bytes.
        DownloadInfo info = DownloadManager.getTaskExtra(id);
        if (info == null) {
            info = new DownloadInfo.DownloadInfoBuilder(config.url).build();
        }
        info.setStatus(0);
        info.id = id;
        info.savePath = dir;
        info.name = name;
        info.title = config.title;
        info.mimeType = config.mimeType;
        info.extra = config.extra;
        info.headers = config.extraInfoList;
        info.packageName = config.packageName;
        info.onlyWifi = config.wifiOnly;
        info.force = config.forceDownload;
        info.retryCount = config.retryEnabled ? RETRY_COUNT : config.retryCount;
        info.curRetryTime = 0;
        info.notificationEnable = config.showNotification;
        info.resumable = config.allowResume;
        info.installAfterDownload = config.autoInstall;
        info.silentInstall = config.silentMode;
        info.retryDelay = config.needRetryDelay;
        info.chunkRunnableReuse = config.needReuseRunnable;
        info.progressDivisor = config.maxProgressCount;
        if (config.minProgressInterval > 0) {
            info.updateInterval = config.minProgressInterval;
        }
        DownloadTaskHolder holder = new DownloadTaskHolder(info);
        holder.primaryListener = config.downloadCallback;
        holder.secondaryListener = config.verifyCallback;
        holder.tertiaryListener = config.taskHandler != null ? new ApkInstallListener(config.taskHandler)
                : new ApkInstallListener(context, id, config.url, name, dir, config.title);
        holder.notificationListener = config.progressListener;
        holder.extraListener = config.taskFilter;
        holder.config = config.statusReceiver;
        DownloadStatusCache cache = DownloadStatusCache.getInstance();
        TaskController controller = cache.syncTask(holder);
        if (controller == null) {
            return 0;
        }
        AppUtils.getExecutor().execute(new SyncTaskRunnable(cache, controller, holder));
        return id;
    }

    /** Shows a re-attached task's status in its notification. */
    public void updateInstallStatus(Context context, int id, int status) {
        DownloadManager.getInstance(context);
        TaskState task = DownloadCache.getInstance().get(id);
        DownloadInfo info = DownloadManager.getTaskExtra(id);
        if (task != null && info != null) {
            task.show(status, info);
        }
    }

    /** The download of this URL into the app's download directory, if one is known. */
    public DownloadInfo findInstallTask(Context context, String url) {
        DownloadManager.getInstance(context);
        return DownloadManager.getTaskExtra(AppUtils.generateTaskId(url, downloadDir(context)));
    }
}
