package com.ap.x.t.android.downloadapi.core.config;

import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.ap.x.t.android.downloadapi.core.event.StatEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the outside stats service the embedded network's download library reports to
 * (EventManager.getEventSender()). It logs each event and keeps it in {@link #SENT}.
 */
public final class StatsEventSender implements EventSender {
    public static final List<StatEvent> SENT = Collections.synchronizedList(new ArrayList<StatEvent>());

    @Override
    public void send(StatEvent event) {
        SENT.add(event);
        LogUtils.v("StatsEventSender", "stat " + event.tag + "/" + event.label + " ad " + event.adId);
    }

    @Override
    public void sendDirectly(StatEvent event) {
        send(event);
    }
}
