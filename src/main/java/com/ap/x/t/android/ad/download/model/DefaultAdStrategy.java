package com.ap.x.t.android.ad.download.model;

import com.ap.x.t.android.api.download.model.DownloadStrategy;

/**
 * The strategy used when none is set: no reminder, no hint, policy 0.
 */
public class DefaultAdStrategy implements DownloadStrategy {
    @Override
    public boolean isInstallReminderEnabled() {
        return false;
    }

    @Override
    public boolean isShowManagementHint() {
        return false;
    }

    @Override
    public int getPolicy() {
        return 0;
    }
}
