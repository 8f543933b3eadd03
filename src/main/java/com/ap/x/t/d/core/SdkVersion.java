package com.ap.x.t.d.core;

/**
 * The network's version.
 */
public final class SdkVersion {
    public static final String version = "2.3.0.8";
}
