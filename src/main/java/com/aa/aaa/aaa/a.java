/*
 * Declares static native methods; the static initializer loads the native library "xt" only when
 * PerceptionDetector.isPerceptionAvailable() returns true. A failed load is printed and swallowed,
 * so the class still loads and a later native call fails with UnsatisfiedLinkError instead.
 */
package com.aa.aaa.aaa;

import android.support.annotation.Keep;

import com.ap.x.t.others.support.PerceptionDetector;

@Keep
public final class a {
    static {
        try {
            if (PerceptionDetector.isPerceptionAvailable()) {
                System.loadLibrary("xt");
            }
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    public static native byte[] d(byte[] data);

    public static native String e();

    public static native byte[] e(byte[] data);

    public static native boolean f();

    public static native String h();

    public static native String l();

    public static native void p(byte[] data, int size);

    public static native String v(String first, String second);
}
