/*
 * Adapts download task callbacks for APK downloads. It either wraps a given TaskState or builds an
 * ApkDownloadTask from the stored fields. For each overridden callback, the base listener's
 * handling is skipped when the entity is null or hidden. On completion, a non-silent
 * install-after-download is reported when the system broadcasts that its package was added.
 * Otherwise a finished APK file is parsed on a background executor, and its package name goes to
 * the task manager and to the status listener for that download. Errors with either of two codes
 * open DSLAct for the download.
 */
package com.ap.x.t.android.core.install;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.ap.x.t.activity.DSLAct;
import com.ap.x.t.android.cache.model.AppUtils;
import com.ap.x.t.android.cache.model.DownloadManager;
import com.ap.x.t.android.c.b.depend.TaskNotificationListener;
import com.ap.x.t.android.c.b.depend.DownloadNotificationListener;
import com.ap.x.t.android.c.b.exception.DownloadException;
import com.ap.x.t.android.c.b.model.DownloadInfo;
import com.ap.x.t.android.core.download.task.TaskState;
import com.ap.x.t.android.core.manager.InstallManager;
import com.ap.x.t.android.core.manager.depend.TaskManager;

import java.io.File;

public final class ApkInstallListener extends TaskNotificationListener {
    /**
     * Can stay null if AppUtils.getContext() returns null, which is why createTask and
     * onTaskComplete check it first.
     */
    public Context appContext;
    private TaskState taskInfo;
    private int taskId;
    private String url;
    private String fileName;
    private String filePath;
    private String title;

    /**
     * Keeps the application context rather than the given one, and falls back to
     * AppUtils.getContext() when null is passed.
     */
    public ApkInstallListener(Context context, int downloadId, String downloadUrl, String name, String path, String downloadTitle) {
        if (context != null) {
            appContext = context.getApplicationContext();
        } else {
            appContext = AppUtils.getContext();
        }
        taskId = downloadId;
        url = downloadUrl;
        fileName = name;
        filePath = path;
        title = downloadTitle;
    }

    /**
     * Wraps an existing task, so the id, url, name, path and title fields keep their defaults and
     * createTask returns this task.
     */
    public ApkInstallListener(TaskState task) {
        appContext = AppUtils.getContext();
        taskInfo = task;
    }

    @Override
    public final TaskState createTask() {
        // Returns the wrapped task if there is one, null when there is neither a task nor a
        // context, and otherwise a new ApkDownloadTask built from the constructor fields.
        if (taskInfo != null || appContext == null) {
            return taskInfo;
        }
        return new ApkDownloadTask(appContext, taskId, url, fileName, filePath, title);
    }

    @Override
    public final void onTaskStart(DownloadInfo entity) {
        // The same guard is repeated in pause, cancel and failed: null or hidden entities are
        // dropped before the base listener sees them.
        if (entity == null || TaskUtils.isHidden(entity.hidden)) {
            return;
        }
        super.onTaskStart(entity);
    }

    @Override
    public final void onTaskPause(DownloadInfo entity) {
        if (entity == null || TaskUtils.isHidden(entity.hidden)) {
            return;
        }
        super.onTaskPause(entity);
    }

    @Override
    public final void onTaskCancel(DownloadInfo entity) {
        if (entity == null || TaskUtils.isHidden(entity.hidden)) {
            return;
        }
        super.onTaskCancel(entity);
    }

    @Override
    public final void onTaskFailed(DownloadInfo entity) {
        if (entity == null || TaskUtils.isHidden(entity.hidden)) {
            return;
        }
        super.onTaskFailed(entity);
    }

    @Override
    public final void onTaskComplete(final DownloadInfo entity) {
        if (entity == null || appContext == null) {
            return;
        }

        // Only the base completion notice depends on visibility; the install handling below still
        // runs for hidden entities.
        if (entity.isFinished() && !TaskUtils.isHidden(entity.hidden)) {
            super.onTaskComplete(entity);
        }

        // An app handed to the system installer is reported once its package has been added.
        if (entity.installAfterDownload && !entity.silentInstall && !TextUtils.isEmpty(entity.packageName)) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            // Package-added broadcasts carry the package as a "package:" URI, so without this
            // scheme the filter would match nothing.
            filter.addDataScheme("package");
            appContext.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Matches on the part after "package:" and unregisters at once, so each
                    // receiver reports only its own package, and only once.
                    if (entity.packageName.equals(intent.getData().getSchemeSpecificPart())) {
                        context.unregisterReceiver(this);
                        InstallManager.getInstance().taskManager.notifyInstalled(entity.getId(), 1, entity.packageName);
                    }
                }
            }, filter);
        }
        // Ends here when the broadcast above handles reporting, when the entry is deleted, or when
        // the MIME type is not the APK type.
        if ((entity.installAfterDownload && !entity.silentInstall) || TaskUtils.isDeleted(entity.hidden) || TextUtils.isEmpty(entity.mimeType)
                || !entity.mimeType.equals("application/vnd.android.package-archive")) {
            return;
        }

        // Computed on the calling thread and made final so the Runnable below can read it.
        final int installType = TaskUtils.getInstallType(appContext, entity.getId(), false);

        AppUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                TaskManager install = InstallManager.getInstance().taskManager;
                DownloadManager.getInstance(appContext);
                DownloadNotificationListener param = DownloadManager.getStatusAlias(entity.getId());

                // With neither the task manager nor a per-download listener, there is no one to
                // notify.
                if (install == null && param == null) {
                    return;
                }

                // The file is expected at savePath/name; if it is missing, nothing is reported.
                File downloadFile = new File(entity.savePath, entity.name);
                if (!downloadFile.exists()) {
                    return;
                }

                try {
                    // A null PackageInfo means the archive could not be parsed, and the task then
                    // returns without notifying.
                    PackageInfo info = appContext.getPackageManager().getPackageArchiveInfo(downloadFile.getAbsolutePath(), TaskUtils.getPackageFlags());
                    String packageName = "";

                    if (info != null) {
                        packageName = info.packageName;
                        // The custom name wins only when it is non-empty and installType is not 1.
                        // For example, archive "a.b", custom "c.d" and type 2 give "c.d", while
                        // type 1 gives "a.b".
                        if (installType != 1) {
                            if (!TextUtils.isEmpty(entity.customPackageName)) {
                                packageName = entity.customPackageName;
                            }
                        }
                    } else {
                        return;
                    }

                    if (install != null) {
                        install.notifyInstalled(entity.getId(), 1, packageName);
                    }
                    if (param != null) {
                        param.onNotificationEvent(1, entity, packageName, "");
                    }


                } catch (Exception e) {
                    // Any failure while parsing or notifying is printed and swallowed, so no
                    // notification is sent.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public final void onTaskError(DownloadInfo entity, DownloadException exception) {
        // Only finished, visible entities reach the base error handling, and it runs even when the
        // exception is null.
        if (entity == null || appContext == null || !entity.isFinished() || TaskUtils.isHidden(entity.hidden)) {
            return;
        }

        super.onTaskError(entity, exception);

        if (exception == null) {
            return;
        }

        if (exception.errorCode == 1013 || exception.errorCode == 1024) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.putExtra("extra_click_download_ids", entity.getId());
            intent.setClassName(appContext.getPackageName(), DSLAct.class.getName());
            // NEW_TASK is required because the activity is started from an application context
            // rather than an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        }
    }
}
