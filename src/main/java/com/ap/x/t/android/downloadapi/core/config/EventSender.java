package com.ap.x.t.android.downloadapi.core.config;

import com.ap.x.t.android.downloadapi.core.event.StatEvent;

/**
 * Sends download stat events to the stats service; sendDirectly skips any batching.
 */
public interface EventSender {
    void send(StatEvent event);

    void sendDirectly(StatEvent event);
}
