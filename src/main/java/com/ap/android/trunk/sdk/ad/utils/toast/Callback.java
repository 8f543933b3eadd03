/*
 * Single-method callback interface whose onDone takes no arguments and returns nothing.
 */
package com.ap.android.trunk.sdk.ad.utils.toast;

public interface Callback {
    void onDone();
}
