/*
 * Handles a package-install broadcast for an ad download: the stored download record for that
 * package is found, its install reported, its apk deleted, the record removed and its notification
 * cancelled. A repeat of the same package within two seconds is dropped. From Android O on, or
 * when handing off to DownloadService throws, an AsyncTask in the receiver does the work; below O
 * DownloadService gets it.
 */
package com.ap.android.trunk.sdk.ad.receiver;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.ap.android.trunk.sdk.ad.api.APIAD;
import com.ap.android.trunk.sdk.ad.db.AdDbHelper;
import com.ap.android.trunk.sdk.ad.db.DownloadItem;
import com.ap.android.trunk.sdk.ad.service.DownloadService;
import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

import java.io.File;
import java.util.List;

/**
 * 应用安装完成广播接收器
 */
public class APKInstallReceiver extends BroadcastReceiver {
    private static final String TAG = "APKInstallReceiver";
    /**
     * Duplicate window measured from the last handled broadcast: with a handled install at 1000
     * ms, the same package at 2500 ms (gap 1500) is dropped and at 3100 ms (gap 2100) is handled.
     */
    private static final int DUPLICATE_INTERVAL_MS = 2000;
    private Context context;
    private NotificationManager notificationManager;
    /**
     * Static so the duplicate check sees the previous broadcast even when the system gives each
     * broadcast a new receiver object.
     */
    private static String lastPackageName;
    private static long lastInstallTime = 0L;

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri uri = intent.getData();
        String pkg = uri.getSchemeSpecificPart();
        LogUtils.i(TAG, "reveive installed app package: " + pkg);
        this.context = context;
        APCore.setContext(context);
        // Kept on the instance for the inner task, which cancels the download notification with
        // it.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        long now = System.currentTimeMillis();
        // The time must be strictly later than the last one, so an equal or earlier clock reading
        // isn't taken as a duplicate.
        if (lastPackageName != null && lastPackageName.equals(pkg) && lastInstallTime < now && (now - lastInstallTime) <= DUPLICATE_INTERVAL_MS) {
            LogUtils.i(TAG, "receive same pkg install broadcast in a very short time, treat it as a duplicate broadcast and do not handle it.");
            return;
        }

        lastInstallTime = now;
        lastPackageName = pkg;
        // on os version 26 and above the receiver handles the install broadcast itself,
        // below that a background service handles it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {  // 26
            LogUtils.i(TAG, "current device's os version is larger than or equal to 26, use receiver itself to handle this install brodcast.");
            new APKInstallReceiver.HandleApkInstalledTask().execute(pkg);
        } else {
            LogUtils.i(TAG, "current device's os version is smaller than 26, use background service to handle this install broadcast.");
            // Any exception while starting the service falls back to the in-receiver task, so the
            // install is still handled.
            try {
                DownloadService.notifyInstallComplete(context, pkg);
            }catch (Exception e) {
                LogUtils.w(TAG, e.toString());
                LogUtils.i(TAG, "something went wrong when trying to start a service to handle the install complete event, " +
                        "using receiver itself to handle this install broadcast");
                new APKInstallReceiver.HandleApkInstalledTask().execute(pkg);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    class HandleApkInstalledTask extends AsyncTask<String, Void, Void> {
        private HandleApkInstalledTask() {
        }

        @Override
        protected Void doInBackground(String... voids) {
            if (AdDbHelper.getInstance() == null) {
                return null;
            }
            List<DownloadItem> candidate = AdDbHelper.getInstance().getItemsByPackage(voids[0]);
            if (candidate.size() == 0) {
                LogUtils.i(TAG, "no match item in download complete db, finish.");
                return null;
            }
            // Only the first matching record is handled; any others stay in the database.
            DownloadItem dItem = candidate.get(0);
            LogUtils.i(TAG, "match item:" + dItem);
            APIAD.trackInstallComplete(dItem.clickId, dItem.requestId);
            File apkFile = new File(dItem.filePath);
            // The delete result is only logged, so a file that can't be removed still lets the
            // record be deleted.
            boolean result = apkFile.delete();
            LogUtils.i(TAG, "delete apk file:" + apkFile.getAbsolutePath() + ", result:" + result);
            LogUtils.i(TAG, "remove match item from db.");
            AdDbHelper.getInstance().deleteItem(dItem);
            LogUtils.i(TAG, "remain downloaditems: " + AdDbHelper.getInstance().getAllItems());
            // The notification id is the record's downloadId read as an integer.
            notificationManager.cancel(Integer.parseInt(dItem.downloadId));
            return null;
        }
    }
}
