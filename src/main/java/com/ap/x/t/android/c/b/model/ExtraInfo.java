package com.ap.x.t.android.c.b.model;

/**
 * One request header of a download: a name and its value.
 */
public final class ExtraInfo {
    public final String name;
    public final String value;

    public ExtraInfo(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
