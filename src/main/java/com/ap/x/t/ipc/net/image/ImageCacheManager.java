/*
 * Keeps prefetched images in one process-wide LruCache. prefetch fetches through Volley with
 * AppContextHolder's context, parses the bytes on Volley's worker, and drops data that is too
 * large or will not decode. It stores the bitmap on delivery under the request's key, or its URL
 * when no key is set; get reads the same cache.
 */
package com.ap.x.t.ipc.net.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ap.android.trunk.sdk.core.utils.VolleyHandler;
import com.ap.x.t.others.AppContextHolder;

/**
 * Images fetched ahead of showing, kept in memory under their key (or URL).
 */
public final class ImageCacheManager {
    private static final ImageCacheManager instance = new ImageCacheManager();
    /**
     * With the default sizeOf each entry counts as 1, so at most 20 bitmaps are kept and the least
     * recently used one is evicted first.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<>(20);

    public static ImageCacheManager getInstance() {
        return instance;
    }

    public Bitmap get(String key) {
        return cache.get(key);
    }

    /**
     * Fetches the image; an image larger than the request's maxBytes, or one that does not
     * decode, is not kept.
     */
    public void prefetch(final ImagePrefetchRequest request) {
        if (request.url == null) {
            return;
        }
        final String key = request.key != null ? request.key : request.url;
        VolleyHandler.add(AppContextHolder.context, new Request<Bitmap>(Request.Method.GET, request.url, null) {
            @Override
            protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
                // With maxBytes 100000, a 150000-byte response yields null and nothing is cached;
                // the default Integer.MAX_VALUE accepts any size. decodeByteArray also returns
                // null for undecodable data.
                Bitmap bitmap = response.data.length > request.maxBytes ? null
                        : BitmapFactory.decodeByteArray(response.data, 0, response.data.length);
                return Response.success(bitmap, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(Bitmap bitmap) {
                // A null result keeps whatever bitmap is already under the key.
                if (bitmap != null) {
                    cache.put(key, bitmap);
                }
            }
        });
    }
}
