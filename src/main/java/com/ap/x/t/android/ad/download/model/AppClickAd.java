package com.ap.x.t.android.ad.download.model;

import com.ap.x.t.android.api.download.model.DownloadAd;

/**
 * A download ad reached by a click; actionType 3 marks an app-install click.
 */
public class AppClickAd extends DownloadAd {
    public long actionType;
}
