package com.ap.x.t.android.core.download.constants;

public final class DefaultValues {
    /** Network a download may use by default: any. */
    public static final int NETWORK_TYPE = 0;
}
