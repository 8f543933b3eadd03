/*
 * Lets a host read a feed video ad's view and texts, then register its exposure views and click
 * views.
 */
package com.ap.x.t.ipc;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A loaded feed ("draw") video ad.
 */
public interface VideoFeedCore {
    View getVideoView();

    String getTitle();

    String getDescription();

    String getButtonText();

    void registerFeedViews(ViewGroup container, List<View> exposureViews, List<View> clickViews, AdContext.AdActionCallback callback);
}
