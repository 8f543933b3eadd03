/*
 * Downloads APK files with FileDownloader, keeps a notification per download up to date, starts
 * the installer when a download finishes, and for ad downloads records the file so that a later
 * install can be matched and tracked. All control arrives as intents, sent by the static helpers
 * or by notification taps, and onStartCommand dispatches each one on its KEY_TYPE extra to a
 * handler. Two start paths share the same shape: resumeDownload serves ad clicks and saves a
 * DownloadItem row through SaveDownloadItemTask, while resumeWebDownload serves web downloads and
 * reports through WebViewPathReporter instead. HandleApkInstalledTask later reads the saved row
 * back to report the install, delete the APK and cancel its notification. State shared by these
 * parts is the in-memory downloadingUrls guard list and the notificationManager set up in
 * onCreate.
 */
package com.ap.android.trunk.sdk.ad.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.ap.android.trunk.sdk.ad.api.APIAD;
import com.ap.android.trunk.sdk.ad.db.AdDbHelper;
import com.ap.android.trunk.sdk.ad.db.DownloadItem;
import com.ap.android.trunk.sdk.ad.utils.ApkInfoUtils;
import com.ap.android.trunk.sdk.ad.utils.ConfigLoader;
import com.ap.android.trunk.sdk.ad.utils.ToastUtils;
import com.ap.android.trunk.sdk.ad.utils.WebViewPathReporter;
import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.utils.DBUtils;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 下载管理和回调处理server
 *
 */
public class DownloadService extends Service {
    private static final String TAG = "DownloadService";

    /**
     * Used both for the channel created in onCreate on Android O and above and for every
     * Notification.Builder built on those versions, so the two must stay in step.
     */
    public static final String CHANNEL_ID = "download";
    public static final String CHANNEL_NAME = "download";

    /**
     * 下载过程中暂停
     */
    public static final int TYPE_PAUSE = 0;
    /**
     * 下载恢复
     */
    public static final int TYPE_START = 1;
    /**
     * 安装apk文件
     */
    public static final int TYPE_INSTALL_FILE = 2;
    /**
     * 应用安装完成
     */
    public static final int TYPE_INSTALLED_APP = 3;
    /**
     * apk文件下载完成
     */
    public static final int TYPE_DOWNLOAD_COMPLETE = 4;
    /**
     * 网页下载恢复
     */
    public static final int TYPE_RESUME = 5;

    /**
     * 操作类型
     */
    public static final String KEY_TYPE = "type";
    /**
     * 下载id
     */
    public static final String KEY_DOWNLOAD_ID = "downloadID";
    /**
     * url
     */
    public static final String KEY_URL = "url";
    /**
     * 文件
     */
    public static final String KEY_FILE = "file";
    /**
     * clickid
     */
    public static final String KEY_CLICK_ID = "clickID";
    /**
     * 转化url
     */
    public static final String KEY_CONVERSION_LINK = "conversionLink";
    /**
     * 包名
     */
    public static final String KEY_PKG = "pkg";

    /**
     * requestId
     */
    public static final String KEY_REQUEST_ID = "requestId";

    /**
     * 网页跟踪信息
     */
    public static final String KEY_WEB_TRACK_INFO = "webTrackInfo";
    /**
     * URLs with a download this service has started and not yet finished; both start paths drop a
     * request whose URL is already here, and completion, pause, error and pauseDownload remove it
     * so the URL can be started again. Held only in memory and cleared in onCreate, so it does not
     * survive the service being recreated.
     */
    List<String> downloadingUrls = new ArrayList<>();
    /**
     * Assigned in onCreate before any intent is handled; every notify and cancel in this class,
     * including the one in HandleApkInstalledTask, goes through it.
     */
    NotificationManager notificationManager;

    /**
     * Sends a TYPE_START intent, which onStartCommand routes to resumeDownload; no download id is
     * set, so the extra reads as 0 there.
     */
    public static void startDownload(final Context ctx, final String url, final String clickID,
                                     final String conversionLink, final String requestId) {
        Intent intent = new Intent(ctx, DownloadService.class);
        intent.putExtra(KEY_TYPE, TYPE_START);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_CLICK_ID, clickID);
        intent.putExtra(KEY_CONVERSION_LINK, conversionLink);
        intent.putExtra(KEY_REQUEST_ID, requestId);
        ctx.startService(intent);
    }

    /**
     * Sends a TYPE_RESUME intent, which onStartCommand routes to resumeWebDownload; webTrackInfo
     * travels as a Serializable extra and is cast back on arrival.
     */
    public static void startWebDownload(final Context ctx, final String url, final WebViewPathReporter.WebTrackInfo webTrackInfo) {
        Intent intent = new Intent(ctx, DownloadService.class);
        intent.putExtra(KEY_TYPE, TYPE_RESUME); //resume download
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_WEB_TRACK_INFO, webTrackInfo);
        ctx.startService(intent);

    }

    /**
     * Sends a TYPE_DOWNLOAD_COMPLETE intent with the file path, which onStartCommand routes to
     * showDownloadCompleteNotification.
     */
    private static void startDownloadComplete(final Context ctx, final String filePath) {
        Intent intent = new Intent(ctx, DownloadService.class);
        intent.putExtra(KEY_TYPE, TYPE_DOWNLOAD_COMPLETE);
        intent.putExtra(KEY_FILE, filePath);
        ctx.startService(intent);
    }

    /**
     * Sends a TYPE_INSTALLED_APP intent with the package name; handleInstalledApp then looks that
     * package up among the saved download rows.
     */
    public static void notifyInstallComplete(final Context ctx, final String packageName) {
        LogUtils.i(TAG, "call service to handleInstallComplete...");
        Intent intent = new Intent(ctx, DownloadService.class);
        intent.putExtra(KEY_TYPE, TYPE_INSTALLED_APP);
        intent.putExtra(KEY_PKG, packageName);
        ctx.startService(intent);
    }

    /**
     * The service works only through started intents, so binding returns no binder.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Creates the notification channel once, with sound and vibration removed so the frequent
     * progress updates stay silent. FileDownloader.setup must run here before any
     * FileDownloader.getImpl call in the start and pause handlers.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        APCore.setContext(this);
        notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(null, null);
            channel.setVibrationPattern(null);
            notificationManager.createNotificationChannel(channel);
        }
        downloadingUrls.clear();
        FileDownloader.setup(this);
        LogUtils.i(TAG, "download service create.");
    }

    /**
     * START_NOT_STICKY means the system does not recreate the service after killing it, so
     * downloads known only to downloadingUrls are not restarted automatically. A null intent is
     * ignored.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            APCore.setContext(this);
            // An intent without a type extra falls into the TYPE_PAUSE branch, and one without a
            // download id uses 0.
            int type = intent.getIntExtra(KEY_TYPE, TYPE_PAUSE);
            int downloadID = intent.getIntExtra(KEY_DOWNLOAD_ID, 0);
            String url = intent.getStringExtra(KEY_URL);
            String file = intent.getStringExtra(KEY_FILE);
            String clickID = intent.getStringExtra(KEY_CLICK_ID);
            String conversionLink = intent.getStringExtra(KEY_CONVERSION_LINK);
            String pkg = intent.getStringExtra(KEY_PKG);
            String requestId = intent.getStringExtra(KEY_REQUEST_ID);
            // A missing extra yields null, which passes the cast; resumeWebDownload then logs and
            // reports with a null track info.
            WebViewPathReporter.WebTrackInfo webTrackInfo = (WebViewPathReporter.WebTrackInfo)intent.getSerializableExtra(KEY_WEB_TRACK_INFO);

            switch (type) {
                case TYPE_PAUSE:
                    pauseDownload(downloadID, url);
                    break;

                case TYPE_START:
                    resumeDownload(url, clickID, conversionLink, requestId);
                    break;

                case TYPE_RESUME:
                    resumeWebDownload(url, webTrackInfo);
                    break;

                case TYPE_INSTALL_FILE:
                    installApk(file);
                    break;

                case TYPE_INSTALLED_APP:
                    handleInstalledApp(pkg);
                    break;

                case TYPE_DOWNLOAD_COMPLETE:
                    showDownloadCompleteNotification(file);
                    break;

                default:
                    break;
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * Web counterpart of resumeDownload: the flow, notifications and duplicate guard are the same,
     * but completion is reported through WebViewPathReporter with the package name, or with the
     * URL when the file is not a readable APK. Its pause and error notifications send TYPE_RESUME
     * back so a tap returns here.
     */
    private void resumeWebDownload(final String url, final WebViewPathReporter.WebTrackInfo webTrackInfo) {
        LogUtils.i(TAG, "resume download.");
        // getExternalFilesDir returns null when shared storage is unavailable; the method gives up
        // with a toast before the URL is marked, so a later attempt is not blocked.
        File ext = getExternalFilesDir(null);
        if (ext == null) {
            LogUtils.i(TAG, "download failed: sd card is not avaliable");
            downloadingUrls.remove(url);
            ToastUtils.showToast(this, "下载失败，请检查sd卡是否可用");
            return;
        }
        // A second request for a URL already downloading is dropped silently, without starting a
        // second task or posting a second notification.
        if (downloadingUrls.contains(url)) {
            return;
        }
        // mark as downloading
        downloadingUrls.add(url);
        LogUtils.i(TAG, "download start>> url：" + url + "，webTrackInfo：" + webTrackInfo);

        // The listener keeps this same builder, so progress and completion update one notification
        // instead of creating new ones.
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }

        builder.setContentTitle("下载中")
                .setContentText("下载中...")
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setProgress(100, 0, false)
                .setOngoing(false)
                .setSound(null)
                .setVibrate(null);

        // 创建监听器时 download id 尚未生成，用数组保存供回调读取
        final int[] id = new int[1];
        // {zh} 指定文件夹  {en} specified folder
        File file = new File(ext.getAbsolutePath() + "/appicsdk_download/");
        // FileDownloader calls these callbacks for this single task; each one that ends the task
        // removes the URL from downloadingUrls before touching the notification.
        FileDownloadListener downloadListener = new FileDownloadListener() {
            @Override
            protected void pending(final BaseDownloadTask task, final int soFarBytes, final int totalBytes) {

            }

            @Override
            protected void progress(final BaseDownloadTask task, final int soFarBytes, final int totalBytes) {
                // The 1.0f makes the division floating point; with integer division the bar would
                // read 0 until done. Example: 2,500,000 of 10,000,000 bytes gives 25.0, shown as
                // 25 out of 100, and the int cast truncates fractions.
                float perBytes = soFarBytes * 1.0f / totalBytes * 100;
                builder.setProgress(100, (int) perBytes, false);
                // build() exists from Jelly Bean on; older versions use getNotification(), and the
                // same split repeats for every notify in this class.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    notificationManager.notify(id[0], builder.build());
                } else {
                    notificationManager.notify(id[0], builder.getNotification());
                }
            }

            @Override
            protected void completed(final BaseDownloadTask task) {
                // getArchiveInfo returning null means the file could not be parsed as an APK; the
                // progress notification is cancelled and the URL, rather than a package name, is
                // reported.
                String apkFile = task.getTargetFilePath();
                PackageInfo packageInfo = ApkInfoUtils.getArchiveInfo(DownloadService.this, apkFile);
                if (packageInfo == null) {
                    LogUtils.i(TAG, "download complete but no vaild apk file return. internal error, report webTrackInfo with downloadUrl appended");
                    notificationManager.cancel(id[0]);
                    downloadingUrls.remove(url);
                    //上报 并附加 downloadUrl
                    WebViewPathReporter.reportWithTrace(url, webTrackInfo);
                    return;
                }
                LogUtils.i(TAG, "download complete, downloadID: " + id[0] + ", apkFile: " + apkFile);
                PackageManager pm = getPackageManager();
                String name = (String) pm.getApplicationLabel(packageInfo.applicationInfo);
                String title = "《" + name + "》下载完成";
                builder.setContentTitle(title)
                        .setContentText("点击进行安装")
                        .setSmallIcon(android.R.drawable.stat_sys_download_done)
                        .setProgress(0, 0, false);
                // Auto-cancel removes the notification once the user taps it to install.
                builder.setAutoCancel(true);
                try {
                    builder.setLargeIcon(((BitmapDrawable) packageInfo.applicationInfo.loadIcon(pm)).getBitmap());
                } catch (Exception e) {
                    // icon is not always a BitmapDrawable
                }
                // Tapping sends TYPE_INSTALL_FILE with the path, which reaches installApk. Because
                // the request code is id[0], the same one used for the pause intent,
                // FLAG_UPDATE_CURRENT replaces that PendingIntent's extras instead of keeping the
                // pause action.
                Intent intent = new Intent(DownloadService.this, DownloadService.class);
                intent.putExtra(KEY_FILE, apkFile);
                intent.putExtra(KEY_TYPE, TYPE_INSTALL_FILE);
                builder.setContentIntent(PendingIntent.getService(
                        DownloadService.this, id[0], intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    notificationManager.notify(id[0], builder.build());
                } else {
                    notificationManager.notify(id[0], builder.getNotification());
                }

                // install apk file
                ConfigLoader.installAPP(DownloadService.this, new File(apkFile));
                downloadingUrls.remove(url);

                // report
                WebViewPathReporter.reportWithTrace(packageInfo.packageName, webTrackInfo);
            }

            @Override
            protected void paused(final BaseDownloadTask task, final int soFarBytes, final int totalBytes) {
                LogUtils.i(TAG, "download be paused...");
                downloadingUrls.remove(url);
                showStatusNotification(false);
            }

            // Builds a new builder instead of reusing the progress one, so no large icon or stale
            // title carries over, and posts it under id[0] to replace the progress notification.
            // Its tap sends TYPE_RESUME with the URL and track info back to resumeWebDownload; the
            // download id extra is included but that handler does not read it.
            private void showStatusNotification(boolean isError) {
                Notification.Builder stay;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    stay = new Notification.Builder(DownloadService.this, CHANNEL_ID);
                } else {
                    stay = new Notification.Builder(DownloadService.this);
                }

                stay
                        .setContentTitle(isError ? "下载失败" : "暂停下载")
                        .setContentText("点击继续下载")
                        .setSmallIcon(android.R.drawable.stat_sys_download);
                // Zero maximum and zero progress remove the progress bar.
                stay.setProgress(0, 0, false);
                stay.setOngoing(false);
                Intent controlIntent = new Intent(DownloadService.this, DownloadService.class);
                controlIntent.putExtra(KEY_TYPE, TYPE_RESUME);
                controlIntent.putExtra(KEY_DOWNLOAD_ID, id[0]);
                controlIntent.putExtra(KEY_URL, url);
                controlIntent.putExtra(KEY_WEB_TRACK_INFO, webTrackInfo);
                LogUtils.i(TAG, "download failed: downloadID:" + id[0] + ", downloadUrl: " + url + ", webTrackInfo: " + webTrackInfo);
                stay.setContentIntent(PendingIntent.getService(
                        DownloadService.this, id[0], controlIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    notificationManager.notify(id[0], stay.build());
                } else {
                    notificationManager.notify(id[0], stay.getNotification());
                }
            }

            @Override
            protected void error(final BaseDownloadTask task, final Throwable e) {
                LogUtils.i(TAG, "download error, msg: " + e.getMessage());
                downloadingUrls.remove(url);
                showStatusNotification(true);
            }

            @Override
            protected void warn(final BaseDownloadTask task) {

            }
        };
        // start() returns the id that the callbacks read through id[0]. setPath with true treats
        // the folder as a directory, so FileDownloader chooses the file name inside it.
        id[0] = FileDownloader.getImpl().create(url)
                .setPath(file.getAbsolutePath(), true).setListener(downloadListener)
                .start();
        // Tapping the progress notification sends TYPE_PAUSE with this id and URL, which reaches
        // pauseDownload.
        Intent controlIntent = new Intent(this, DownloadService.class);
        controlIntent.putExtra(KEY_TYPE, TYPE_PAUSE);
        controlIntent.putExtra(KEY_DOWNLOAD_ID, id[0]);
        controlIntent.putExtra(KEY_URL, url);
        builder.setContentIntent(PendingIntent.getService(
                this, id[0], controlIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notificationManager.notify(id[0], builder.build());
        } else {
            notificationManager.notify(id[0], builder.getNotification());
        }
        LogUtils.i(TAG, "download ID :" + id[0]);
    }

    /**
     * Posts an install notification for an APK already on disk. The tag apkFile together with the
     * fixed id 10086 gives each file its own slot, and a repeat call for the same file replaces
     * the previous one.
     */
    private void showDownloadCompleteNotification(final String apkFile) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }

        // The builder is dropped unposted when the file is not a readable APK.
        PackageInfo packageInfo = ApkInfoUtils.getArchiveInfo(this, apkFile);
        if (packageInfo == null) {
            LogUtils.i(TAG, "somehow can't get the application info from the downloaded file, maybe it's not a apk file?");
            return;
        }
        PackageManager pm = getPackageManager();
        String name = (String) pm.getApplicationLabel(packageInfo.applicationInfo);
        String title = "《" + name + "》下载完成";
        builder.setContentTitle(title)
                .setContentText("点击进行安装")
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setProgress(0, 0, false);
        builder.setAutoCancel(true);
        try {
            builder.setLargeIcon(((BitmapDrawable) packageInfo.applicationInfo.loadIcon(pm)).getBitmap());
        } catch (Exception e) {
            // icon is not always a BitmapDrawable
        }
        Intent intent = new Intent(DownloadService.this, DownloadService.class);
        intent.putExtra(KEY_FILE, apkFile);
        intent.putExtra(KEY_TYPE, TYPE_INSTALL_FILE);
        // A random request code keeps this PendingIntent apart from those of other files, so
        // FLAG_UPDATE_CURRENT does not overwrite another file's path.
        builder.setContentIntent(PendingIntent.getService(
                DownloadService.this, new Random().nextInt(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notificationManager.notify(apkFile, 10086, builder.build());
        } else {
            notificationManager.notify(apkFile, 10086, builder.getNotification());
        }
    }

    /**
     * The database lookup runs in an AsyncTask so it stays off the thread delivering
     * onStartCommand.
     */
    private void handleInstalledApp(final String pkg) {
        LogUtils.i(TAG, "installed app: " + pkg);
        new HandleApkInstalledTask().execute(pkg);
    }

    /**
     * Pausing by id lets FileDownloader fire the listener's paused callback, which posts the
     * resume notification. The URL is also removed here, so a resume request is accepted even
     * before that callback runs.
     */
    private void pauseDownload(final int downloadID, final String url) {
        LogUtils.i(TAG, "pauseDownload...：" + downloadID);
        FileDownloader.getImpl().pause(downloadID);
        downloadingUrls.remove(url);
    }

    /**
     * Ad-click download path: the click id, conversion link and request id are captured by the
     * listener and used to report completion and to build the DownloadItem saved for install
     * tracking.
     */
    private void resumeDownload(final String url, final String clickID, final String conversionLink, final String requestId) {
        LogUtils.i(TAG, "resume download.");
        File ext = getExternalFilesDir(null);
        if (ext == null) {
            LogUtils.i(TAG, "download failed: sd card is not avaliable");
            downloadingUrls.remove(url);
            ToastUtils.showToast(this, "下载失败，请检查sd卡是否可用");
            return;
        }
        if (downloadingUrls.contains(url)) {
            return;
        }
        // mark as downloading
        downloadingUrls.add(url);
        LogUtils.i(TAG, "download start>> url：" + url + "，clickID；" + clickID
                + "，conversionLink：" + conversionLink);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }

        builder.setContentTitle("下载中")
                .setContentText("下载中...")
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setProgress(100, 0, false)
                .setOngoing(false)
                .setSound(null)
                .setVibrate(null);

        // 创建监听器时 download id 尚未生成，用数组保存供回调读取
        final int[] id = new int[1];
        // 指定文件夹
        File file = new File(ext.getAbsolutePath() + "/appicsdk_download/");
        FileDownloadListener downloadListener = new FileDownloadListener() {
            @Override
            protected void pending(final BaseDownloadTask task, final int soFarBytes, final int totalBytes) {

            }

            @Override
            protected void progress(final BaseDownloadTask task, final int soFarBytes, final int totalBytes) {
                float perBytes = soFarBytes * 1.0f / totalBytes * 100;
                builder.setProgress(100, (int) perBytes, false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    notificationManager.notify(id[0], builder.build());
                } else {
                    notificationManager.notify(id[0], builder.getNotification());
                }
            }

            @Override
            protected void completed(final BaseDownloadTask task) {
                String apkFile = task.getTargetFilePath();
                PackageInfo packageInfo = ApkInfoUtils.getArchiveInfo(DownloadService.this, apkFile);
                // Unlike the web path, an unreadable file here is not reported; only the
                // notification and URL mark are cleared.
                if (packageInfo == null) {
                    LogUtils.i(TAG, "download complete but no vaild apk file return. internal error, cancel notification and no further action.");
                    notificationManager.cancel(id[0]);
                    downloadingUrls.remove(url);
                    return;
                }
                LogUtils.i(TAG, "download complete, downloadID: " + id[0] + ", apkFile: " + apkFile);
                // report
                APIAD.trackDownloadComplete(clickID, requestId);
                PackageManager pm = getPackageManager();
                String name = (String) pm.getApplicationLabel(packageInfo.applicationInfo);
                String title = "《" + name + "》下载完成";
                builder.setContentTitle(title)
                        .setContentText("点击进行安装")
                        .setSmallIcon(android.R.drawable.stat_sys_download_done)
                        .setProgress(0, 0, false);
                builder.setAutoCancel(true);
                try {
                    builder.setLargeIcon(((BitmapDrawable) packageInfo.applicationInfo.loadIcon(pm)).getBitmap());
                } catch (Exception e) {
                    // icon is not always a BitmapDrawable
                }
                Intent intent = new Intent(DownloadService.this, DownloadService.class);
                intent.putExtra(KEY_FILE, apkFile);
                intent.putExtra(KEY_TYPE, TYPE_INSTALL_FILE);
                builder.setContentIntent(PendingIntent.getService(
                        DownloadService.this, id[0], intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    notificationManager.notify(id[0], builder.build());
                } else {
                    notificationManager.notify(id[0], builder.getNotification());
                }

                // install apk file
                ConfigLoader.installAPP(DownloadService.this, new File(apkFile));

                // This row is what HandleApkInstalledTask later matches by package name. The id is
                // stored as a string and parsed back there to cancel this notification, and the
                // insert runs off the main thread in SaveDownloadItemTask.
                DownloadItem item = new DownloadItem();
                item.filePath = apkFile;
                item.packageName = packageInfo.packageName;
                item.downloadId = String.valueOf(id[0]);
                item.conversion = conversionLink;
                item.clickId = clickID;
                item.requestId = requestId;
                new SaveDownloadItemTask().execute(item);
                downloadingUrls.remove(url);
            }

            @Override
            protected void paused(final BaseDownloadTask task, final int soFarBytes, final int totalBytes) {
                LogUtils.i(TAG, "download be paused...");
                downloadingUrls.remove(url);
                showStatusNotification(false);
            }

            // Its tap sends TYPE_START with the same URL, click id, conversion link and request
            // id, so resumeDownload restarts with the same tracking data.
            private void showStatusNotification(boolean isError) {
                Notification.Builder stay;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    stay = new Notification.Builder(DownloadService.this, CHANNEL_ID);
                } else {
                    stay = new Notification.Builder(DownloadService.this);
                }

                stay
                        .setContentTitle(isError ? "下载失败" : "暂停下载")
                        .setContentText("点击从断点处继续下载")
                        .setSmallIcon(android.R.drawable.stat_sys_download);
                stay.setProgress(0, 0, false);
                stay.setOngoing(false);
                Intent controlIntent = new Intent(DownloadService.this, DownloadService.class);
                controlIntent.putExtra(KEY_TYPE, TYPE_START);
                controlIntent.putExtra(KEY_DOWNLOAD_ID, id[0]);
                controlIntent.putExtra(KEY_URL, url);
                controlIntent.putExtra(KEY_CLICK_ID, clickID);
                controlIntent.putExtra(KEY_CONVERSION_LINK, conversionLink);
                controlIntent.putExtra(KEY_REQUEST_ID, requestId);
                LogUtils.i(TAG, "download failed: downloadID:" + id[0] + ", downloadUrl: " + url
                        + ", clickID: " + clickID + ", conversionLink: " + conversionLink);
                stay.setContentIntent(PendingIntent.getService(
                        DownloadService.this, id[0], controlIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    notificationManager.notify(id[0], stay.build());
                } else {
                    notificationManager.notify(id[0], stay.getNotification());
                }
            }

            @Override
            protected void error(final BaseDownloadTask task, final Throwable e) {
                LogUtils.i(TAG, "download error, msg: " + e.getMessage());
                downloadingUrls.remove(url);
                showStatusNotification(true);
            }

            @Override
            protected void warn(final BaseDownloadTask task) {

            }
        };
        // start() returns the id that the callbacks read through id[0]. setPath with true treats
        // the folder as a directory, so FileDownloader names the file inside it.
        id[0] = FileDownloader.getImpl().create(url)
                .setPath(file.getAbsolutePath(), true).setListener(downloadListener)
                .start();
        // Tapping the progress notification sends TYPE_PAUSE to pauseDownload, which uses only the
        // id and URL.
        Intent controlIntent = new Intent(this, DownloadService.class);
        controlIntent.putExtra(KEY_TYPE, TYPE_PAUSE);
        controlIntent.putExtra(KEY_DOWNLOAD_ID, id[0]);
        controlIntent.putExtra(KEY_URL, url);
        controlIntent.putExtra(KEY_CLICK_ID, clickID);
        controlIntent.putExtra(KEY_CONVERSION_LINK, conversionLink);
        builder.setContentIntent(PendingIntent.getService(
                this, id[0], controlIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notificationManager.notify(id[0], builder.build());
        } else {
            notificationManager.notify(id[0], builder.getNotification());
        }
        LogUtils.i(TAG, "download ID :" + id[0]);
    }

    /**
     * Reached from a tap on an install notification; the path comes from the KEY_FILE extra set
     * when that notification was built.
     */
    private void installApk(final String filePath) {
        LogUtils.i(TAG, "安装文件：" + filePath);
        ConfigLoader.installAPP(this, new File(filePath));
    }

    /**
     * Handles only the first row that matches the package. It reports the install with that row's
     * click and request ids, deletes the APK, whose delete result is only logged, removes the row,
     * and cancels the notification posted under the stored download id.
     */
    class HandleApkInstalledTask extends AsyncTask<String, Void, Void> {
        private HandleApkInstalledTask() {}

        @Override
        protected Void doInBackground(String... params) {
            List<DownloadItem> items = AdDbHelper.getInstance().getItemsByPackage(params[0]);
            // A package with no saved row, for example one not installed through resumeDownload,
            // ends here without any report.
            if (items.size() == 0) {
                LogUtils.i(TAG, "no match item in download complete db, finish.");
                return null;
            }
            DownloadItem item = items.get(0);
            LogUtils.i(TAG, "match item:" + item);
            APIAD.trackInstallComplete(item.clickId, item.requestId);
            File f = new File(item.filePath);
            LogUtils.i(TAG, "delete apk file:" + f.getAbsolutePath() + ", result:" + f.delete());
            LogUtils.i(TAG, "remove match item from db.");
            AdDbHelper.getInstance().deleteItem(item);
            LogUtils.i(TAG, "remain downloaditems: " + AdDbHelper.getInstance().getAllItems());
            // The stored id round-trips through its string form, e.g. 42 is saved as "42" and
            // parsed back to 42, cancelling the install notification from resumeDownload's
            // completed callback.
            notificationManager.cancel(Integer.parseInt(item.downloadId));
            return null;
        }
    }

    /**
     * Persists one DownloadItem into the "ad" table; each column name is paired by position with
     * the value at the same index, so both arrays must keep the same order.
     */
    class SaveDownloadItemTask extends AsyncTask<DownloadItem, Void, Void> {
        @Override
        protected Void doInBackground(DownloadItem... items) {
            // This check guards only the log line; the lines after it read items[0] regardless.
            if (items != null && items.length > 0) {
                LogUtils.i(TAG, "save download item to db: " + items[0]);
            }
            AdDbHelper dbHelper = AdDbHelper.getInstance();
            DownloadItem item = items[0];
            DBUtils.doInsert(APCore.getContext(), dbHelper, "ad", DBUtils.buildContentValues(
                    new String[]{"file", "pkg", "downloadID", "conversion", "clickID", "requestID"},
                    new String[]{item.filePath, item.packageName, item.downloadId, item.conversion,
                            item.clickId, item.requestId}
            ));
            return null;
        }
    }
}
