package com.bun.miitmdid.core;

import android.content.Context;

/**
 * Stand-in for the MSA OAID library's entry class (the library is not served by any registry).
 * The SDK calls InitEntry before its own start on Android P and above when the class is
 * packaged; the stand-in has nothing to set up.
 */
public class JLibrary {

    public static void InitEntry(Context ctx) {
    }
}
