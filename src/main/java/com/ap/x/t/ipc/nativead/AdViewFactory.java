package com.ap.x.t.ipc.nativead;

import android.content.Context;

import com.ap.x.t.ipc.core.MaterialMeta;
import com.ap.x.t.ipc.nativead.bridge.NativeAdBridge;
import com.ap.x.t.ipc.nativead.download.AdDataRecord;

/**
 * Builds the click handler of an ad and the download records of its pages.
 */
public final class AdViewFactory {

    public static NativeAdBridge create(Context context, MaterialMeta meta, String tag) {
        return new NativeAdBridge(meta, tag);
    }

    public static AdDataRecord createRecord(Context context, MaterialMeta meta, String tag, String url) {
        return new AdDataRecord(context, meta, tag, url);
    }
}
