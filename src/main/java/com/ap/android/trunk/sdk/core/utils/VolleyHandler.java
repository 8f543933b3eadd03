/*
 * Lazily creates one shared request queue on the first add and hands every request to it;
 * synchronization means concurrent first calls build only one queue.
 */
package com.ap.android.trunk.sdk.core.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * 全局唯一的 volley 请求队列 (HttpURLConnection，缓存在 cache/volley)
 */
public final class VolleyHandler {
    private static RequestQueue queue;

    private VolleyHandler() {
    }

    public static synchronized <T> void add(Context context, Request<T> request) {
        if (queue == null) {
            // The application context is used so the long-lived queue does not hold on to the
            // caller's Activity.
            File cacheDir = new File(context.getApplicationContext().getCacheDir(), "volley");
            queue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
            queue.start();
        }
        queue.add(request);
    }
}
