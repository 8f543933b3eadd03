/*
 * Carries one ad download's settings as public mutable fields with matching getters. Nothing is
 * checked or copied, so each getter returns the stored object itself, and null for any reference
 * field never set. The flags ad, showNotification, autoResume and downloadable start true, and the
 * other flags start false.
 */
package com.ap.x.t.android.api.download.model;

import com.ap.x.t.android.c.b.depend.ProgressListener;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * An ad whose click downloads a file (an app, for an app-install ad). Ad type 1 is an app
 * install, 2 a landing page.
 */
public class DownloadAd {
    /**
     * AdEventTask turns this id into decimal text and uses it as the key of the record it updates.
     */
    public long id;
    public boolean ad = true;
    public int adType;
    /**
     * AdEventTask writes this under url, and a null value is passed on as null.
     */
    public String url;
    public String packageName;
    public String title;
    public String fileName;
    public String mimeType;
    /**
     * getHeaders hands back this same map, so changes a caller makes to it show here too.
     */
    public Map<String, String> headers;
    public JSONObject extra;
    /**
     * AdEventTask writes this under ext_value.
     */
    public long extraValue;
    /**
     * AdEventTask writes this under log_extra.
     */
    public String logExtra;
    public List<String> clickTrackUrls;
    /** Told of the download's progress directly, on the downloading thread. */
    public ProgressListener downloadDepend;
    public boolean showNotification = true;
    public boolean needWifi;
    public boolean autoResume = true;
    public boolean autoInstall;
    public boolean showToast;
    public boolean downloadable = true;

    public long getId() {
        return id;
    }

    public boolean isAd() {
        return ad;
    }

    public int getAdType() {
        return adType;
    }

    public String getUrl() {
        return url;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public JSONObject getExtra() {
        return extra;
    }

    public long getExtraValue() {
        return extraValue;
    }

    public String getLogExtra() {
        return logExtra;
    }

    public List<String> getClickTrackUrls() {
        return clickTrackUrls;
    }

    public ProgressListener getDownloadDepend() {
        return downloadDepend;
    }

    public boolean isShowNotification() {
        return showNotification;
    }

    public boolean isNeedWifi() {
        return needWifi;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    public boolean isAutoInstall() {
        return autoInstall;
    }

    public boolean isShowToast() {
        return showToast;
    }

    public boolean isDownloadable() {
        return downloadable;
    }
}
