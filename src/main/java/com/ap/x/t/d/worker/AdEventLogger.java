/*
 * Forwards ad events to a content provider as getType queries on URIs made of the provider prefix,
 * a command segment and this logger's event name. start sends the "adEventStart-" URI once per
 * instance, and post sends an "adEventDispatch-" URI for each item's event. post does nothing
 * until start has run. The no-argument parent constructor is used, so no handler thread is
 * involved and stop has nothing to release.
 */
package com.ap.x.t.d.worker;

import android.content.ContentResolver;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ap.x.t.ipc.core.ServiceRegistry;
import com.ap.x.t.d.common.provider.ContentProviderHelper;
import com.ap.x.t.d.common.UrlEncoder;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 广告事件
 *
 */

public final class AdEventLogger extends WorkerQueue {
    /**
     * Set by the first start call and never cleared, so later start calls are ignored and post
     * stays active from then on.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);  //是否初始化
    private String eventName; //名称

    public AdEventLogger(String eventName) {
        this.eventName = eventName;
    }

    /**
     * 启动
     */
    @Override
    public final void start() {
        // getAndSet returns the old value, so only the first call gets past here; the flag stays
        // set even when no app context exists, so start is never retried.
        if (!initialized.getAndSet(true)) {
            final String innerEventName = eventName; //事件名称

            if (ServiceRegistry.getAppContext() != null) {
                try {
                    ContentResolver contentResolver = ContentProviderHelper.getContentResolver();
                    if (contentResolver != null) {
                        //开启事件
                        contentResolver.getType(Uri.parse(ContentProviderHelper.getUriPrefix()
                                + "adEventStart-" + innerEventName));
                    }
                } catch (Throwable t) {

                }
            }
        }
    }

    @Override
    public final void stop() {

    }


    /**
     * 分发广告事件
     *
     * @param item the item
     */
    @Override
    public final void post(@NonNull Object item) {
        // The item must be an AdResult; any other type throws ClassCastException here, even before
        // start.
        final AdResult result = (AdResult) item;

        if (initialized.get()) {
            String event = result.getEvent();
            final String innerEvent = event;
            final String innerEventName = eventName;
            if (!TextUtils.isEmpty(innerEvent)) {
                try {
                    ContentResolver contentResolver = ContentProviderHelper.getContentResolver();
                    if (contentResolver != null) {
                        // With event name "x" and event "a b", the URI is the prefix plus
                        // "adEventDispatch-x?event=" plus the encoded event; null or empty events
                        // send nothing.
                        contentResolver.getType(Uri.parse(ContentProviderHelper.getUriPrefix()
                                + "adEventDispatch-" + innerEventName
                                + "?event=" + UrlEncoder.encode(innerEvent)));
                    }
                } catch (Throwable ex) {
                    //DO NOTHING
                }
            }
        }
    }
}
