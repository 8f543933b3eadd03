/*
 * Holds the settings for one download. It is built from a context and URL, then filled in through
 * its public and package-private fields. It holds no logic beyond field defaults such as the APK
 * MIME type, notifications on, caching on, resume allowed and a 150-retry ceiling.
 */
package com.ap.x.t.android.core.install;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ap.x.t.android.cache.model.CounterSource;
import com.ap.x.t.android.cache.model.DownloadCallbackSettings;
import com.ap.x.t.android.core.download.constants.DefaultValues;
import com.ap.x.t.android.c.b.depend.DownloadCallbackListener;
import com.ap.x.t.android.c.b.depend.DownloadNetworkListener;
import com.ap.x.t.android.c.b.depend.DownloadStatusListener;
import com.ap.x.t.android.c.b.depend.ProgressListener;
import com.ap.x.t.android.c.b.model.ExtraInfo;
import com.ap.x.t.android.core.download.task.TaskState;
import com.ap.x.t.android.core.manager.depend.TaskManager;

import java.util.List;

public final class DownloadConfig {
    public Context appContext;
    public String url;
    public String title;
    /**
     * Same MIME value ApkInstallListener checks before parsing a completed file.
     */
    public String mimeType = "application/vnd.android.package-archive";
    public String filePath;
    public String fileName;
    public String savePath;
    public boolean showNotification = true;
    public boolean autoInstall;
    public boolean silentMode = false;
    /**
     * Fields without a modifier, such as this one and the listener, handler and installer below,
     * can be set only from this package.
     */
    boolean enableCache = true;
    public boolean forceDownload = false;
    public boolean ignoreSize;
    public boolean allowResume = true;
    public boolean deleteAfterInstall;
    public boolean resumable;
    public List<ExtraInfo> extraInfoList;
    public int retryCount;
    /**
     * retryCount starts at 0, while this ceiling starts at 150.
     */
    public int maxRetries = 150;
    public int networkType = DefaultValues.NETWORK_TYPE;
    public String packageName;
    public boolean autoDelete;
    public boolean allowRoaming;
    public boolean debugMode;
    public boolean allowMobile;
    public boolean wifiOnly;
    public ProgressListener downloadCallback;
    public CounterSource statusReceiver;
    public DownloadStatusListener taskFilter;
    public String cookie;
    public String extra;
    public int minProgressInterval;
    public int maxProgressCount;
    public boolean retryEnabled;
    public boolean chunkRetryEnabled;
    public boolean needRetryDelay;
    public boolean needReuseRunnable;
    public ProgressListener verifyCallback;
    DownloadNetworkListener downloadListener;
    DownloadCallbackSettings errorHandler;
    public DownloadCallbackListener progressListener;
    TaskManager installer;
    public TaskState taskHandler;

    public DownloadConfig(@NonNull Context context, @NonNull String download_url) {
        // Context must be non-null because getApplicationContext is called directly. Keeping the
        // application context stops the config from holding an Activity.
        appContext = context.getApplicationContext();
        url = download_url;
    }

}
