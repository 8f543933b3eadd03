package com.ap.android.trunk.sdk.extra.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ap.android.trunk.sdk.core.utils.LogUtils;

/**
 * 附加模块的后台服务: started by APExtra when the config's "active" or "tcode" switch is on, and
 * kept running (sticky) so the extra SDKs keep their process.
 */
public class APExtraService extends Service {
    private static final String LOG_TAG = APExtraService.class.getSimpleName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.i(LOG_TAG, "extra service started.");
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
