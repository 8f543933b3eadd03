package com.ap.x.t.ipc;

import android.app.Activity;
import android.view.View;

import com.ap.x.t.wrapper.AdActionListener;

/**
 * A loaded image ad shown as a banner view or as an interstitial dialog.
 */
public interface InterstitialCore {
    View getView();

    void show(Activity activity);

    void destroy();

    void setDeeplinkAlertDialog(boolean isShow, String dialogTitle);

    /**
     * Hears the deep link and landing page a click opens.
     */
    void setActionListener(AdActionListener listener);

    void setInteractionListener(InteractionListener listener);

    interface InteractionListener {
        void onShowed();

        void onClicked();

        void onDismiss();
    }
}
