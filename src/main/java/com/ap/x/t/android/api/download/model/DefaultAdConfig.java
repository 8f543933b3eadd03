/*
 * Answers every AdConfig query with a constant: null for each tag, label and extra object, false
 * for each flag including direct sending, and 0 for both the mobile and download modes.
 */
package com.ap.x.t.android.api.download.model;

/**
 * The config used when none is set: mobile networks allowed, no event log, no ad report.
 */
public class DefaultAdConfig implements AdConfig {
    @Override
    public int getMobileMode() {
        return 0;
    }

    @Override
    public String getTag() {
        // Both tags are null, so code that uses them as strings has to handle null.
        return null;
    }

    @Override
    public String getClickTag() {
        return null;
    }

    @Override
    public boolean isEnableEventLog() {
        return false;
    }

    @Override
    public boolean isEnableReport() {
        return false;
    }

    @Override
    public String getFailedTag() {
        return null;
    }

    @Override
    public String getFailedLabel() {
        return null;
    }

    @Override
    public Object getFailedExtra() {
        return null;
    }

    @Override
    public Object getExtraObject() {
        return null;
    }

    @Override
    public boolean isSendDirectly() {
        return false;
    }

    @Override
    public int getDownloadMode() {
        return 0;
    }
}
