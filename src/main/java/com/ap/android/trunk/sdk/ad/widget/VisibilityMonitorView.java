/*
 * Forwards each change in its window's visibility to a listener given at construction, which may
 * be null.
 */
package com.ap.android.trunk.sdk.ad.widget;

import android.content.Context;
import android.view.View;

/**
 * 零尺寸的监听控件：所在窗口重新可见 / 不可见时回调（如落地页关闭后回到广告页面）
 */
public class VisibilityMonitorView extends View {
    private final OnVisibilityChangedListener listener;

    public VisibilityMonitorView(Context context, OnVisibilityChangedListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (listener != null) {
            // Only VISIBLE counts as visible; INVISIBLE and GONE both report false.
            listener.onVisibilityChanged(visibility == View.VISIBLE);
        }
    }

    public interface OnVisibilityChangedListener {
        void onVisibilityChanged(boolean visible);
    }
}
