package com.ap.x.t.android.downloadapi.core.config;

import android.util.Log;

import com.ap.x.t.android.downloadapi.core.event.StatEvent;

/**
 * Stand-in for the outside stats service the embedded network's download library reports to
 * (EventManager.getEventSender()). It logs each event.
 */
public final class StatsEventSender implements EventSender {
    @Override
    public void send(StatEvent event) {
        Log.i("StatsEventSender", "stat " + event.tag + "/" + event.label + " ad " + event.adId);
    }

    @Override
    public void sendDirectly(StatEvent event) {
        send(event);
    }
}
