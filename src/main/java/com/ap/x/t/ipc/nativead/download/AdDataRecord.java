package com.ap.x.t.ipc.nativead.download;

import android.content.Context;

import com.ap.x.t.android.ad.download.model.AppClickAd;
import com.ap.x.t.android.api.download.model.AdListener;
import com.ap.x.t.android.api.download.model.DefaultAdConfig;
import com.ap.x.t.android.api.download.model.DownloadAd;
import com.ap.x.t.android.api.download.status.DownloadStore;
import com.ap.x.t.android.downloadlib.control.AdStatUtils;
import com.ap.x.t.android.downloadlib.control.DownloadController;
import com.ap.x.t.android.downloadlib.control.DownloadManager;
import com.ap.x.t.ipc.core.MaterialMeta;
import com.ap.x.t.ipc.util.AdUtils;

/**
 * A download an ad started (its app), run by the network's download library through an ad
 * download controller: start() starts it (or continues it), the page's resume (onResume) looks the
 * download up again, continuing one that stopped, and destroy (onDestroy) lets go of the controller.
 * The page's pause (onPause) leaves the download be. The record is the ad's listener of its download: it reports the
 * download's failure and finish and the app's install with the ad's tag and id; the controller
 * hands the finished app to the installer (autoInstall).
 */
public final class AdDataRecord implements AdListener {
    private final DownloadController controller = new DownloadManager();
    private final AppClickAd ad = new AppClickAd();
    private final String tag;

    public AdDataRecord(Context context, MaterialMeta meta, final String tag, String url) {
        com.ap.x.t.android.cache.model.DownloadManager.getInstance(context);
        this.tag = tag;
        ad.id = AdUtils.toIntId(meta.adId);
        ad.adType = 1;
        ad.url = url;
        ad.packageName = meta.packageName;
        ad.logExtra = meta.unitIdText;
        ad.autoInstall = true;
        controller.addListener(1, this).addModel(ad).setHandler(new DefaultAdConfig() {
            @Override
            public String getTag() {
                return tag;
            }

            @Override
            public boolean isEnableEventLog() {
                return true;
            }
        });
    }

    public void start() {
        if (!controller.isRunning()) {
            controller.start();
        }
        controller.resume();
    }

    public void onResume() {
        controller.start();
    }

    public void onPause() {
    }

    public void onDestroy() {
        controller.removeListener(0);
    }

    private void report(String label) {
        AdStatUtils.sendAdLogEvent(tag, label, true, ad.id, ad.logExtra, 0, null, 1);
    }

    @Override
    public void onDownloadStart(DownloadAd ad) {
    }

    @Override
    public void onDownloadActive(DownloadStore store) {
    }

    @Override
    public void onPaused(DownloadStore store) {
    }

    @Override
    public void onFailed(DownloadStore store) {
        report("download_failed");
    }

    @Override
    public void onFinished(DownloadStore store) {
        report("download_finish");
    }

    @Override
    public void onInstalled(DownloadStore store) {
        report("install_finish");
    }

    @Override
    public void onIdle() {
    }
}
