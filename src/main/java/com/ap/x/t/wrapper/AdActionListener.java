package com.ap.x.t.wrapper;

/**
 * What became of opening an ad's deep link.
 */
public interface AdActionListener {
    void onDeepLinkOpened();

    void onDeepLinkFailed();

    void onDeepLinkCancelled();
}
