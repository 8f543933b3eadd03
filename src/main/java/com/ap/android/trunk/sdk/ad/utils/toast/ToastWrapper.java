/*
 * Wraps one system Toast made by create(); setView and setDuration change that same Toast and
 * return the wrapper so calls chain, and show() displays it.
 */
package com.ap.android.trunk.sdk.ad.utils.toast;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * Thin wrapper over the system Toast so callers can swap in their own view.
 */
public final class ToastWrapper {
    private final Toast toast;

    private ToastWrapper(Toast toast) {
        this.toast = toast;
    }

    public static ToastWrapper create(Context context, String text, int duration) {
        return new ToastWrapper(Toast.makeText(context, text, duration));
    }

    /**
     * The given view replaces the default text view built by makeText, so the text passed to
     * create appears only if this view shows it.
     */
    public ToastWrapper setView(View view) {
        toast.setView(view);
        return this;
    }

    public ToastWrapper setDuration(int duration) {
        toast.setDuration(duration);
        return this;
    }

    public void show() {
        toast.show();
    }
}
