package com.ap.x.t.android.api.download.model;

/**
 * How an ad download is reported: event tags and labels, and whether events and the ad report go
 * out. Mobile mode 0 lets the download use a mobile network.
 */
public interface AdConfig {
    int getMobileMode();

    String getTag();

    String getClickTag();

    boolean isEnableEventLog();

    boolean isEnableReport();

    String getFailedTag();

    String getFailedLabel();

    Object getFailedExtra();

    Object getExtraObject();

    boolean isSendDirectly();

    int getDownloadMode();
}
