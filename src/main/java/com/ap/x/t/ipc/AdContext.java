package com.ap.x.t.ipc;

/**
 * Interaction events of a shown ad.
 */
public final class AdContext {

    public interface AdActionCallback {
        void onAdClicked();

        void onAdCreativeClicked();

        void onAdShow();
    }
}
