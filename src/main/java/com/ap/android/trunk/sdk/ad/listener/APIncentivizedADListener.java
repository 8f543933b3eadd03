/*
 * Callbacks for an incentivized ad's load, show, click, completion and skip events.
 */
package com.ap.android.trunk.sdk.ad.listener;

public interface APIncentivizedADListener {
    void loadFailed(String reason);
    void loadSuccess();
    void showComplete();
    void clicked();
    void showFailed(String reason);
    void showSkip();
}
