package com.ap.x.t.android.api.download.model;

/**
 * What an ad download does around the download itself: remind to install, hint where downloads
 * are managed, and its policy (1 reports a start that found no download).
 */
public interface DownloadStrategy {
    boolean isInstallReminderEnabled();

    boolean isShowManagementHint();

    int getPolicy();
}
