package com.ap.x.t.android.api.download.status;

/**
 * An ad's deep link, kept by package name.
 */
public class StoreRecord {
    public long id;
    public long extValue;
    public String openUrl;
    public String logExtra;
}
