package com.ap.x.t.d.common;

import android.net.Uri;

/**
 * Encodes a value for a URL query (UTF-8, percent-escaped).
 */
public final class UrlEncoder {

    public static String encode(String value) {
        return Uri.encode(value);
    }
}
