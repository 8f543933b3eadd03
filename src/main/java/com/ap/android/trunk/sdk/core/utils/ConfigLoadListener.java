/*
 * Callbacks for a config load: new text, a failure message, or a local copy that is current.
 */
package com.ap.android.trunk.sdk.core.utils;

public interface ConfigLoadListener {
    void loadConfigSuccess(String configString);

    void loadConfigFail(String mes);

    void localConfigUpToDate();
}
