/*
 * Reports each gain or loss of focus by the window it is attached to, passing it to a listener
 * given at construction; a null listener is skipped.
 */
package com.ap.android.trunk.sdk.ad.widget;

import android.content.Context;
import android.view.View;

/**
 * 不可见的辅助控件：所在窗口获得 / 失去焦点时回调（如从落地页或其他应用返回开屏页面）
 */
public class WindowFocusView extends View {
    private final FocusListener listener;

    public WindowFocusView(Context context, FocusListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Super runs first so the view's normal focus handling still happens.
        super.onWindowFocusChanged(hasWindowFocus);
        if (listener != null) {
            listener.onFocusChanged(hasWindowFocus);
        }
    }

    public interface FocusListener {
        void onFocusChanged(boolean hasFocus);
    }
}
