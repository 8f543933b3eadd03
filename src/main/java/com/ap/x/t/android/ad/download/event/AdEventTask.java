/*
 * Copies a download ad's URL, package name, extra value and log extra into a ContentValues and
 * passes it to the DownloadHelper singleton's updateRecord, keyed by the ad id; a null string goes
 * in unchanged, since ContentValues accepts null values.
 */
package com.ap.x.t.android.ad.download.event;

import android.content.ContentValues;

import com.ap.x.t.android.api.download.model.DownloadAd;
import com.ap.x.t.android.downloadlib.DownloadHelper;

/**
 * Records a started ad download (its URL, package and report values) under the ad id.
 */
public final class AdEventTask implements Runnable {
    private final DownloadAd ad;

    public AdEventTask(DownloadAd ad) {
        this.ad = ad;
    }

    @Override
    public void run() {
        ContentValues values = new ContentValues();
        values.put("url", ad.getUrl());
        values.put("package_name", ad.getPackageName());
        values.put("ext_value", ad.getExtraValue());
        values.put("log_extra", ad.getLogExtra());
        // The long id becomes its decimal text, so id 42 becomes the key "42".
        DownloadHelper.getInstance().updateRecord(String.valueOf(ad.getId()), values);
    }
}
