/*
 * Drives one ad's download. Models, listeners, config and strategy are registered first. start()
 * then runs an InfoQueryTask in the background to find an existing download record, and resume()
 * either submits a new download task to the install manager or re-attaches to the known one.
 * Downloader progress enters through progressHandler and is posted to the main-thread handler.
 * onMessage then turns each DownloadInfo status into AdListener callbacks through one shared
 * DownloadStore. downloadInfo, currentModel and the lazily built downloadTask are shared by all
 * these paths, and removing the last listener stops the controller and clears that state.
 */
package com.ap.x.t.android.downloadlib.control;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ap.x.t.android.ad.download.event.AdEventTask;
import com.ap.x.t.android.ad.download.model.AppClickAd;
import com.ap.x.t.android.ad.download.model.DefaultAdStrategy;
import com.ap.x.t.android.api.download.callback.ActionCallback;
import com.ap.x.t.android.api.download.model.AdConfig;
import com.ap.x.t.android.api.download.model.AdListener;
import com.ap.x.t.android.api.download.model.DefaultAdConfig;
import com.ap.x.t.android.api.download.model.DownloadAd;
import com.ap.x.t.android.api.download.model.DownloadStrategy;
import com.ap.x.t.android.api.download.status.DownloadStore;
import com.ap.x.t.android.api.download.status.StoreRecord;
import com.ap.x.t.android.core.downloader.cache.DownloadCache;
import com.ap.x.t.android.c.b.depend.ProgressListener;
import com.ap.x.t.android.c.b.model.DownloadInfo;
import com.ap.x.t.android.c.b.model.ExtraInfo;
import com.ap.x.t.android.core.install.DownloadConfig;
import com.ap.x.t.android.core.manager.InstallManager;
import com.ap.x.t.android.core.manager.StatusMapper;
import com.ap.x.t.android.core.manager.depend.TaskManager;
import com.ap.x.t.android.downloadlib.DownloadHelper;
import com.ap.x.t.android.downloadlib.callback.AdUtils;
import com.ap.x.t.android.download.core.task.MainThreadHandler;
import com.ap.x.t.android.downloadlib.callback.PermissionHelper;
import com.ap.x.t.android.downloadlib.callback.executor.TaskExecutor;
import com.ap.x.t.android.downloadlib.manager.reminder.InstallReminder;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Also serves as the handler's MessageCallback, so every message sent to handler is delivered to
 * onMessage.
 */
public class DownloadManager implements DownloadController, MainThreadHandler.MessageCallback {
    private static final String TAG = DownloadManager.class.getSimpleName();
    /**
     * Models keyed by their own id; a later model with the same id replaces the earlier one.
     * resume() looks up id 0 here, and the map is emptied when the last listener is removed.
     */
    private Map<Long, DownloadAd> records = new ConcurrentHashMap<>();
    /**
     * True from start() until the last listener is removed; onMessage drops every message while it
     * is false.
     */
    private boolean running;
    /**
     * The known download record. It is set from the info query or from message 3 in onMessage, or
     * built with status -3 for a valid ad. Null means no record, which resume() treats as a reason
     * to start a new download.
     */
    public DownloadInfo downloadInfo;
    /**
     * Built lazily by getStore() and set to null on stop, so the next getStore() starts with a
     * fresh store.
     */
    private DownloadStore store;
    /**
     * 清空所有监听器时间
     */
    private long stopTime;
    /**
     * True only when the config's mobile mode is 0; it stays false until setHandler runs.
     */
    private boolean mobileAllowed;
    private long currentId = -1;
    /**
     * The last model passed to setModel, or the id-0 model that resume() picks; start(), the query
     * task and onReady all read it, so it must be set before they run.
     */
    public DownloadAd currentModel = null;
    private AdConfig taskHandler = null;
    private DownloadStrategy strategy = null;

    /**
     * Bound to the main looper, so onMessage and every listener callback it makes run on the
     * UI thread, whichever thread posted the update.
     */
    final MainThreadHandler handler = new MainThreadHandler(Looper.getMainLooper(), this);
    /**
     * Forwards downloader progress into the handler above, so updates come back through
     * onMessage.
     */
    public ProgressListener progressHandler = new DownloadTask.HandlerProgressListener(handler);
    /**
     * Listeners keyed by a caller-chosen id. Id 0 is reserved by removeListener to mean all of
     * them.
     */
    public Map<Integer, AdListener> listeners = new ConcurrentHashMap<>();
    /**
     * Read directly by resume(), removeListener and onMessage, so setModel, setHandler or
     * setStrategy must have created it first through getDownloadTask().
     */
    public DownloadTask downloadTask;

    @Override
    public final DownloadController addListener(int index, AdListener listener) {
        return putListener(index, listener);
    }

    /**
     * Null listeners are ignored, and reusing an id replaces the listener stored under it.
     */
    public final DownloadManager putListener(int index, AdListener listener) {
        if (listener != null) {
            listeners.put(index, listener);
        }
        return this;
    }

    @Override
    public final DownloadController addModel(DownloadAd model) {
        return setModel(model);
    }

    /**
     * Stores the model under its id, makes it current and hands it to the download task.
     * App-install ads also get actionType 3 before the task sees them.
     */
    public final DownloadManager setModel(DownloadAd model) {
        if (model != null) {
            records.put(model.getId(), model);
            currentModel = model;
            if (AdStatUtils.isAppInstallAd(currentModel)) {
                AppClickAd ad = (AppClickAd) currentModel;
                ad.actionType = 3L;
            }
            getDownloadTask().setModel(currentModel);
        }
        return this;
    }

    @Override
    public final DownloadController setHandler(AdConfig handler) {
        // mobileAllowed is read through getTaskHandler(), so passing null gives the mobile mode of
        // a new DefaultAdConfig, and the task receives that default config.
        taskHandler = handler;
        mobileAllowed = getTaskHandler().getMobileMode() == 0;
        getDownloadTask().config = getTaskHandler();
        return this;
    }

    @NonNull
    final AdConfig getTaskHandler() {
        if (taskHandler == null) {
            return new DefaultAdConfig();
        }
        return taskHandler;
    }

    @Override
    public final DownloadController setStrategy(DownloadStrategy strategy) {
        // The field keeps whatever was passed, possibly null, while the task receives
        // getStrategy(), so it gets a DefaultAdStrategy in place of null.
        this.strategy = strategy;
        getDownloadTask().setStrategy(getStrategy());
        return this;
    }

    @NonNull
    final DownloadStrategy getStrategy() {
        if (strategy == null) {
            return new DefaultAdStrategy();
        }
        return strategy;
    }

    public final DownloadStore getStore() {
        if (store == null) {
            store = new DownloadStore();
        }
        return store;
    }

    /**
     * The single in-flight record query; each start() replaces it.
     */
    private InfoQueryTask infoTask;

    @Override
    public final void start() {
        // Set before the query runs, so messages posted from its results pass the running check in
        // onMessage.
        running = true;
        checkDownloadInfo();
    }

    private void checkDownloadInfo() {
        // An unfinished earlier query is cancelled so only the newest one applies its result;
        // onPostExecute skips its work once cancelled.
        if (infoTask != null && infoTask.getStatus() != AsyncTask.Status.FINISHED) {
            infoTask.cancel(true);
        }
        infoTask = new InfoQueryTask();
        // The URL goes at index 0 and the package name at index 1; doInBackground reads only the
        // URL.
        TaskExecutor.execute(infoTask, new String[]{currentModel.getUrl(), currentModel.getPackageName()});
    }

    @Override
    public final boolean removeListener(int index) {
        // Id 0 clears every listener, and any other id removes just that one. An unknown id
        // changes nothing, but if the map is already empty the stop steps below still run.
        if (index == 0) {
            listeners.clear();
        } else {
            listeners.remove(index);
        }
        // With no listener left the controller stops. It records the stop time, cancels the cache
        // manager's task for the current record, and cancels any pending query.
        if (listeners.isEmpty()) {
            running = false;
            stopTime = System.currentTimeMillis();
            Context context = EventManager.getContext();
            if (context != null && downloadInfo != null) {
                com.ap.x.t.android.cache.model.DownloadManager.getInstance(context).cancelTask(downloadInfo.getId());
            }
            if (infoTask != null && infoTask.getStatus() != AsyncTask.Status.FINISHED) {
                infoTask.cancel(true);
            }
            // A waiting info callback receives the last downloadInfo, which may be null, exactly
            // once. fileStatusReported is reset so the next query can log file_status again.
            DownloadTask task = downloadTask;
            task.fileStatusReported = false;
            if (task.infoCallback != null) {
                task.infoCallback.onDownloadInfo(downloadInfo);
                task.infoCallback = null;
            }
            // Clears all queued messages so nothing already posted reaches onMessage after the
            // stop. Store, record and models are then reset.
            handler.removeCallbacksAndMessages(null);
            store = null;
            downloadInfo = null;
            records.clear();
            return true;
        }
        return false;
    }

    @Override
    public final void install() {
        // Needs both a context and a record. The record goes to the install manager's task manager
        // when one is set, and the cache entry and cache-manager task with that id are then
        // cancelled and reset.
        Context context = EventManager.getContext();
        if (context != null && downloadInfo != null) {
            TaskManager manager = InstallManager.getInstance().taskManager;
            if (manager != null) {
                manager.handle(downloadInfo);
            }
            DownloadCache.getInstance().cancel(downloadInfo.getId());
            com.ap.x.t.android.cache.model.DownloadManager.getInstance(context).resetTask(downloadInfo.getId());
        }
    }

    @Override
    public final boolean isRunning() {
        return running;
    }

    @Override
    public final long getStopTime() {
        return stopTime;
    }

    /**
     * Creates the task on first use and returns the same instance afterwards.
     */
    private DownloadTask getDownloadTask() {
        if (downloadTask == null) {
            downloadTask = new DownloadTask();
        }
        return downloadTask;
    }

    @Override
    public final void resume() {
        // When handled is true, resume() does nothing at all. Example: mobileAllowed false,
        // linkMode 2 and a network available give handled true, whatever the first test gives.
        DownloadTask task = downloadTask;
        Context context = EventManager.getContext();
        boolean handled = (AdStatUtils.isBinaryFlag(task.linkMode) && task.isWifiNetwork(context))
                || (!mobileAllowed && task.linkMode == 2 && task.isNetworkAvailable(context));
        if (!handled) {
            // A registered model with id 0 takes precedence over the last added model and becomes
            // current.
            DownloadAd model = records.get(0L);
            if (model != null) {
                currentModel = model;
                currentId = 0L;
                getDownloadTask().setModel(currentModel);
            }
            // First branch: a valid ad, a link mode that is not flagged, and mobile data allowed.
            // It reports status 1 and returns, skipping both the download and the deep-link step
            // at the end.
            if (AdUtils.isAdValid(downloadTask.ad) && !AdStatUtils.isBinaryFlag(downloadTask.linkMode) && mobileAllowed) {
                downloadTask.reportStatus(1L);
                EventManager.getDownloadActionListener();
                EventManager.getContext();
                getStrategy();
                getTaskHandler();
                return;
            } else if (downloadInfo == null || (downloadInfo.getStatus() != -3
                    && !com.ap.x.t.android.cache.model.DownloadManager.getInstance(getContext()).isRunning(downloadInfo.getId()))) {
                if (downloadInfo == null) {
                    downloadTask.reportStatus(2L);
                }
                DownloadTask startTask = downloadTask;
                // StartCallback wraps the inner callback. Its onReady runs at once when write
                // permission is held, or later through PermissionResult after the request.
                ActionCallback callback = new DownloadTask.StartCallback(startTask, new ActionCallback() {
                    @Override
                    public final void onReady() {
                        // Every listener gets onDownloadStart with the current model before the
                        // task is submitted.
                        for (AdListener listener : listeners.values()) {
                            DownloadAd readyModel = currentModel;
                            getStrategy();
                            listener.onDownloadStart(readyModel);
                        }
                        DownloadTask activeTask = downloadTask;
                        Context taskContext = EventManager.getContext();
                        ProgressListener progressListener = progressHandler;
                        int downloadId;
                        // downloadId 0 marks that no task was created, which happens with no
                        // context or no URL; the failure path below handles it.
                        if (taskContext == null) {
                            downloadId = 0;
                        } else {
                            Map headers = activeTask.ad.getHeaders();
                            ArrayList<ExtraInfo> headerList = new ArrayList<>();
                            if (headers != null) {
                                // Header entries become ExtraInfo pairs with keys and values cast
                                // to String; null entries are skipped and a null map gives an
                                // empty list.
                                for (Map.Entry entry : (Set<Map.Entry>) headers.entrySet()) {
                                    if (entry != null) {
                                        headerList.add(new ExtraInfo((String) entry.getKey(), (String) entry.getValue()));
                                    }
                                }
                            }
                            DownloadConfig builder = new DownloadConfig(taskContext, activeTask.ad.getUrl());
                            builder.fileName = activeTask.ad.getFileName();
                            // The extra JSON carries the ad id, extra value, log extra and whether
                            // the strategy enables the install reminder.
                            builder.extra = AdStatUtils.buildExtraJson(String.valueOf(activeTask.ad.getId()),
                                    activeTask.ad.getExtraValue(), activeTask.ad.getLogExtra(),
                                    activeTask.strategy != null && activeTask.strategy.isInstallReminderEnabled());
                            builder.mimeType = activeTask.ad.getMimeType();
                            builder.extraInfoList = headerList;
                            builder.showNotification = activeTask.ad.isShowNotification();
                            builder.wifiOnly = activeTask.ad.isNeedWifi();
                            builder.title = activeTask.ad.getTitle();
                            builder.downloadCallback = progressListener;
                            // This later assignment sets the MIME type, so each task is submitted
                            // as an Android package whatever the ad's own type.
                            builder.mimeType = "application/vnd.android.package-archive";
                            builder.allowResume = activeTask.ad.isAutoResume();
                            builder.verifyCallback = activeTask.ad.getDownloadDepend();
                            builder.autoInstall = activeTask.ad.isAutoInstall();
                            builder.packageName = activeTask.ad.getPackageName();
                            builder.minProgressInterval = 1000;
                            builder.maxProgressCount = 100;
                            builder.retryEnabled = true;
                            builder.chunkRetryEnabled = true;
                            // Only a setting value of 1 turns on retry delay or runnable reuse; a
                            // missing key counts as 0.
                            builder.needRetryDelay = EventManager.getSettings().optInt("need_retry_delay", 0) == 1;
                            boolean reuseRunnable = EventManager.getSettings().optInt("need_reuse_runnable", 0) == 1;
                            boolean showToast = activeTask.ad.isShowToast();
                            // 可下载的广告且策略允许时，提示可在"我的"里管理下载
                            boolean showManageHint = activeTask.ad != null && activeTask.ad.isDownloadable()
                                    && activeTask.ad.getId() > 0L
                                    && !TextUtils.isEmpty(activeTask.ad.getFileName())
                                    && !TextUtils.isEmpty(activeTask.ad.getUrl())
                                    && activeTask.strategy != null && activeTask.strategy.isShowManagementHint();
                            JSONObject extra = activeTask.ad.getExtra();
                            builder.needReuseRunnable = reuseRunnable;
                            // The interceptor bound to the task goes in progressListener, separate
                            // from downloadCallback, which forwards to the main-thread handler.
                            builder.progressListener = new DownloadTask.DownloadInterceptor(activeTask);
                            int taskId;
                            // Submission happens only with a non-empty URL and an app context;
                            // otherwise taskId stays 0.
                            if (!TextUtils.isEmpty(builder.url) && builder.appContext != null) {
                                if (builder.appContext != null && extra != null) {
                                    try {
                                        // A wap_stat event is sent only when extra has a non-empty
                                        // label. Any exception here is swallowed, so logging never
                                        // stops the submission.
                                        String label = extra.optString("label");
                                        JSONObject extJson = extra.optJSONObject("ext_json");
                                        if (!TextUtils.isEmpty(label)) {
                                            AdStatUtils.sendLogEvent("wap_stat", "app_download", label, extJson);
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                                taskId = InstallManager.getInstance().addDownloadTask(builder);
                                // The toast appears only after a successful submission and only
                                // when the ad asks for it; showManageHint picks the longer text.
                                if (showToast) {
                                    EventManager.getToast().show(builder.appContext,
                                            showManageHint
                                            ? "\u5df2\u5f00\u59cb\u4e0b\u8f7d\uff0c\u53ef\u5728\"\u6211\u7684\"\u91cc\u67e5\u770b\u7ba1\u7406"
                                            : "\u5df2\u5f00\u59cb\u4e0b\u8f7d");
                                }
                            } else {
                                taskId = 0;
                            }
                            // Runs whether or not submission succeeded, whenever the config
                            // enables event logging.
                            if (activeTask.config != null && activeTask.config.isEnableEventLog()) {
                                AdStatUtils.sendWapStat(activeTask.ad, activeTask.config);
                            }
                            downloadId = taskId;
                        }
                        // On success with no record yet, landing-page ads start through
                        // startWithUrl(null) and other ads through prepare(). The task then gets
                        // the current downloadInfo, and an AdEventTask is submitted when reporting
                        // is enabled.
                        if (downloadId != 0) {
                            if (downloadInfo == null) {
                                if (AdStatUtils.isLandingPageAd(currentModel)) {
                                    downloadTask.startWithUrl(null);
                                } else {
                                    downloadTask.prepare();
                                }
                            }
                            downloadTask.setInfo(downloadInfo);
                            if (getTaskHandler().isEnableReport()) {
                                DownloadHelper.getInstance().submit(new AdEventTask(currentModel));
                            }
                        } else {
                            // On failure, a synthetic info with status -1 is posted as message 3,
                            // so listeners get onFailed through onMessage, just as for real
                            // progress. It also becomes downloadInfo there. The message is dropped
                            // if the controller has already stopped.
                            DownloadInfo info = new DownloadInfo.DownloadInfoBuilder(currentModel.getUrl()).build();
                            info.setStatus(-1);//下载失败
                            Message msg = Message.obtain();
                            msg.what = 3;
                            msg.obj = info;
                            handler.sendMessage(msg);
                            //下载失败的统计
                            DownloadTask failedTask = downloadTask;
                            if (failedTask.config != null && failedTask.config.isEnableEventLog()) {
                                String tag = failedTask.config.getFailedTag();
                                String label = failedTask.config.getFailedLabel();
                                if (TextUtils.isEmpty(tag)) {
                                    tag = "embeded_ad";
                                }
                                if (TextUtils.isEmpty(label)) {
                                    label = "download_failed";
                                }
                                AdStatUtils.sendAdEventWithAd(tag, label, failedTask.config.getFailedExtra(), failedTask.ad);
                            }
                        }
                        DownloadTask finishedTask = downloadTask;
                        boolean hasInfo = downloadInfo != null;
                        if (!hasInfo && finishedTask.strategy != null && finishedTask.strategy.getPolicy() == 1) {
                            EventManager.getDownloadActionListener();
                            DownloadManager.getContext();
                            getStrategy();
                            getTaskHandler();
                        }
                    }

                    @Override
                    public final void onError(String msg) {
                    }
                });
                // Without write permission, the URL, config and strategy are stored on the shared
                // pending permission request, and the callback waits for PermissionHelper's
                // result.
                if (!PermissionHelper.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    PendingRequests.Request request = PendingRequests.getInstance().getPermissionRequest();
                    request.url = startTask.ad.getUrl();
                    request.config = startTask.config;
                    request.strategy = startTask.strategy;
                    PermissionHelper.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                            new DownloadTask.PermissionResult(startTask, callback));
                } else {
                    callback.onReady();
                }
            } else {
                // Third branch, for a record that is finished (-3) or still running. The task gets
                // the record, and the install manager is told its status. For a non-zero id,
                // progressHandler is registered again so progress keeps reaching onMessage.
                downloadTask.setInfo(downloadInfo);
                InstallManager.getInstance().updateInstallStatus(getContext(), downloadInfo.getId(), downloadInfo.getStatus());
                if (downloadInfo.getId() != 0 && progressHandler != null) {
                    com.ap.x.t.android.cache.model.DownloadManager.getInstance(getContext()).setCallback(downloadInfo.getId(), progressHandler);
                }
                DownloadTask pendingTask = downloadTask;
                // A finished install ad that is not valid maps its package name to the ad id, as a
                // string, in PendingRequests; an empty package name removes that key.
                if (downloadInfo.getStatus() == -3 && AdStatUtils.isAppInstallAd(pendingTask.ad)
                        && !AdUtils.isAdValid(pendingTask.ad)) {
                    PendingRequests requests = PendingRequests.getInstance();
                    String packageName = pendingTask.ad.getPackageName();
                    long id = pendingTask.ad.getId();
                    if (!TextUtils.isEmpty(packageName)) {
                        requests.getPackageMap().put(packageName, String.valueOf(id));
                    } else {
                        requests.getPackageMap().remove(packageName);
                    }
                }
            }
            // Runs after the second and third branches. With link mode 1 or 2 and a deep link, a
            // StoreRecord is cached under the package name, or that entry is removed when the open
            // URL is empty; a click event is then logged and any exception from it is printed and
            // ignored.
            DownloadTask linkTask = downloadTask;
            int mode = linkTask.linkMode;
            if ((mode == 2 || mode == 1) && linkTask.deepLink != null) {
                StoreRecord record = new StoreRecord();
                record.id = linkTask.ad.getId();
                record.extValue = linkTask.ad.getExtraValue();
                record.openUrl = linkTask.deepLink.openUrl;
                record.logExtra = linkTask.ad.getLogExtra();
                DeepLinkCache cache = DeepLinkCache.getInstance();
                String packageName = linkTask.ad.getPackageName();
                if (TextUtils.isEmpty(record.openUrl)) {
                    cache.deepLinks.remove(packageName);
                } else {
                    cache.deepLinks.put(packageName, record);
                }
                try {
                    if (linkTask.ad != null && linkTask.config != null) {
                        AdStatUtils.sendAdLogEvent(linkTask.config.getClickTag(), "deeplink_url_true", linkTask.ad.isDownloadable(),
                                linkTask.ad.getId(), linkTask.ad.getLogExtra(), linkTask.ad.getExtraValue(),
                                linkTask.ad.getExtra(), 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on the main thread. Nothing happens for a null message, after a stop, or when no
     * listener remains; message 3 carries a DownloadInfo that becomes the current record.
     */
    @Override
    public final void onMessage(Message msg) {
        if (msg != null && running && !listeners.isEmpty()) {
            if (msg.what == 3) {
                downloadInfo = (DownloadInfo) msg.obj;
            }
            DownloadTask task = downloadTask;
            Context context = EventManager.getContext();
            DownloadStore currentStore = getStore();
            Map<Integer, AdListener> listenerMap = listeners;
            // Only message 3 with a non-null info is dispatched. The store is updated first, so
            // every listener sees the same snapshot.
            if (msg != null && listenerMap != null && !listenerMap.isEmpty() && msg.obj != null && msg.what == 3) {
                DownloadInfo info = (DownloadInfo) msg.obj;
                currentStore.update(info);
                // The mapped status chooses the callback. 1 means active and 2 paused. 3 is split
                // further by the raw status, and any other value calls nothing.
                int status = StatusMapper.mapStatus(info.getStatus());
                // Progress is recomputed only when the total size is known.
                if (info.totalBytes > 0L) {
                    info.updateProgress();
                }
                for (AdListener listener : listenerMap.values()) {
                    switch (status) {
                        case 1:
                            // The waiting info callback fires once, with the first active info
                            // whose total size is known, and is then cleared.
                            if (task.infoCallback != null && info != null && info.totalBytes > 0L) {
                                task.infoCallback.onDownloadInfo(info);
                                task.infoCallback = null;
                            }
                            listener.onDownloadActive(currentStore);
                            break;
                        case 2:
                            listener.onPaused(currentStore);
                            break;
                        case 3:
                            // For mapped status 3, raw -4 gives onIdle and -1 gives onFailed. -3
                            // gives onInstalled when the package is already installed, otherwise
                            // onFinished, after queueing an install reminder if the strategy
                            // enables one.
                            if (info.getStatus() == -4) {
                                listener.onIdle();
                            } else if (info.getStatus() == -1) {
                                listener.onFailed(currentStore);
                            } else if (info.getStatus() == -3) {
                                if (!AdUtils.isAppInstalled(context, task.ad.getPackageName())) {
                                    if (task.strategy != null && task.strategy.isInstallReminderEnabled()) {
                                        InstallReminder.getInstance().add(info.getId(), task.ad.getId(),
                                                task.ad.getExtraValue(), task.ad.getPackageName(),
                                                task.ad.getFileName(), task.ad.getLogExtra(), info.getSavePath());
                                    }
                                    listener.onFinished(currentStore);
                                } else {
                                    listener.onInstalled(currentStore);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                // A finished app the ad installs after its download goes to the installer.
                if (info.getStatus() == -3 && task.ad.isAutoInstall() && !AdUtils.isAppInstalled(context, task.ad.getPackageName())) {
                    install();
                }
            }
        }
    }

    /**
     * Static shortcut to the shared context, which may be null.
     */
    static Context getContext() {
        return EventManager.getContext();
    }

    /**
     * Looks up an existing record off the main thread; onPostExecute applies it on the main
     * thread.
     */
    final class InfoQueryTask extends AsyncTask<String, Void, DownloadInfo> {

        @Override
        public final DownloadInfo doInBackground(String... params) {
            // A missing or empty URL gives null. With a titled model the cache manager is searched
            // by URL and title; otherwise the install manager is searched by URL alone.
            if (params != null && params.length > 0 && !TextUtils.isEmpty(params[0])) {
                String url = params[0];
                if (currentModel == null || TextUtils.isEmpty(currentModel.getTitle())) {
                    return InstallManager.getInstance().findInstallTask(getContext(), url);
                }
                return com.ap.x.t.android.cache.model.DownloadManager.getInstance(getContext()).findTask(url, currentModel.getTitle());
            }
            return null;
        }

        @Override
        public final void onPostExecute(DownloadInfo info) {
            super.onPostExecute(info);
            // Results are ignored when the query was cancelled or no model is set.
            if (!isCancelled() && currentModel != null) {
                try {
                    boolean isValid = AdUtils.isAdValid(currentModel);
                    // The found-record path needs a non-zero id and either a valid ad or a failed
                    // enqueue. enqueue is tried only for an ad that is not valid. The found info
                    // is kept as the record unless the current record has status -4 or -1, in
                    // which case the record is cleared; the found info is still passed to
                    // handleInfo.
                    if (info != null && info.getId() != 0 && (isValid
                            || !com.ap.x.t.android.cache.model.DownloadManager.getInstance(getContext()).enqueue(info))) {
                        com.ap.x.t.android.cache.model.DownloadManager.getInstance(getContext()).cancelTask(info.getId());
                        if (downloadInfo == null || (downloadInfo.getStatus() != -4 && downloadInfo.getStatus() != -1)) {
                            downloadInfo = info;
                            com.ap.x.t.android.cache.model.DownloadManager.getInstance(getContext()).setCallback(downloadInfo.getId(), progressHandler);
                        } else {
                            //当前下载任务的status为-4或者-1时清除downloadInfo
                            downloadInfo = null;
                        }
                        DownloadTask task = downloadTask;
                        EventManager.getContext();
                        task.handleInfo(info, getStore(), listeners);

                    } else {
                        // No usable record: any task for the old record is cancelled. A valid ad
                        // then gets a synthetic record with status -3, or keeps its existing one,
                        // and passes it to handleInfo; otherwise every listener gets onIdle and
                        // the record is cleared.
                        if (downloadInfo != null) {
                            com.ap.x.t.android.cache.model.DownloadManager.getInstance(getContext()).cancelTask(downloadInfo.getId());
                        }
                        if (isValid) {
                            if (downloadInfo == null) {
                                downloadInfo = new DownloadInfo.DownloadInfoBuilder(currentModel.getUrl()).build();
                                downloadInfo.setStatus(-3);
                            }
                            DownloadTask task = downloadTask;
                            EventManager.getContext();
                            task.handleInfo(downloadInfo, getStore(), listeners);
                        } else {
                            if (!listeners.isEmpty()) {
                                for (AdListener listener : listeners.values()) {
                                    listener.onIdle();
                                }
                            }
                            downloadInfo = null;
                        }
                    }
                    // For downloadable install ads, file_status is logged once per stop cycle: 1
                    // when the store status counts as finished, else 2. The stored record for the
                    // ad id is then updated with ext_value and force_update 1. Exceptions are
                    // printed and swallowed.
                    DownloadTask task = downloadTask;
                    DownloadStore currentStore = getStore();
                    if (task.ad.isDownloadable() && AdStatUtils.isAppInstallAd(task.ad)) {
                        if (!task.fileStatusReported) {
                            AdStatUtils.sendAdLogEvent(EventManager.getEventTag(), "file_status", true, task.ad.getId(),
                                    task.ad.getLogExtra(),
                                    currentStore != null && AdUtils.isFinishedStatus(currentStore.status) ? 1L : 2L,
                                    task.ad.getExtra(), 2);
                            task.fileStatusReported = true;
                        }
                        ContentValues values = new ContentValues();
                        values.put("ext_value", Long.valueOf(task.ad.getExtraValue()));
                        values.put("force_update", Integer.valueOf(1));
                        DownloadHelper.getInstance().updateRecord(String.valueOf(task.ad.getId()), values);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
