package com.ap.x.t.ipc.nativead.download;

import android.content.Context;

import com.ap.x.t.android.ad.download.model.AppClickAd;
import com.ap.x.t.android.api.download.model.DefaultAdConfig;
import com.ap.x.t.android.downloadlib.control.DownloadController;
import com.ap.x.t.android.downloadlib.control.DownloadManager;

/**
 * A download an ad's page started (an app file), run by the network's download library through
 * an ad download controller: f starts it (or continues it), the page's resume (b) looks the
 * download up again, continuing one that stopped, and destroy (d) lets go of the controller. The
 * page's pause (c) leaves the download be.
 */
public final class AdDataRecord {
    private final DownloadController controller = new DownloadManager();

    /**
     * The library's notification shows no icon of the ad, so iconUrl is not kept.
     */
    public AdDataRecord(Context context, String url, String iconUrl) {
        com.ap.x.t.android.cache.model.DownloadManager.getInstance(context);
        AppClickAd ad = new AppClickAd();
        ad.adType = 1;
        ad.url = url;
        controller.addModel(ad).setHandler(new DefaultAdConfig());
    }

    public void f() {
        controller.resume();
    }

    public void b() {
        controller.start();
    }

    public void c() {
    }

    public void d() {
        controller.removeListener(0);
    }
}
