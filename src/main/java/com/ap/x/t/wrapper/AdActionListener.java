package com.ap.x.t.wrapper;

/**
 * What became of opening an ad's deep link, and the opening of its landing page.
 */
public interface AdActionListener {
    void onDeepLinkOpened();

    void onDeepLinkFailed();

    void onDeepLinkCancelled();

    void onLandingOpened();
}
