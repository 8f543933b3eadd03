package com.ap.x.t.ipc;

import android.view.View;
import android.widget.FrameLayout;

import com.ap.x.t.wrapper.AdActionListener;

/**
 * A loaded splash ad.
 */
public interface SplashCore {
    /**
     * The splash view; skipView (with its layout params) replaces the built-in skip button when
     * given.
     */
    View getView(View skipView, FrameLayout.LayoutParams layoutParams);

    int getCountDownTime();

    void setCountDownTime(int seconds);

    void setDeeplinkAlertDialog(boolean isShow, String dialogTitle);

    /**
     * Hears the deep link and landing page a click opens.
     */
    void setActionListener(AdActionListener listener);

    View.OnClickListener getSkipBtnCallbackListener();

    void setInteractionListener(InteractionListener listener);

    interface InteractionListener {
        void onShowed();

        void onClicked();

        void onSkipped();

        /**
         * The countdown ended.
         */
        void onTimeOver();

        /**
         * Seconds left.
         */
        void onCountDown(int seconds);
    }
}
