/*
 * Downloads images through one shared Volley request queue and reports each bitmap or failure to a
 * callback. loadImage issues a single ImageRequest. The list and map loaders walk a URL array one
 * index at a time, and they start the next download only from the previous download's callback, so
 * requests run strictly in sequence. Failed URLs are skipped, so a result can hold fewer bitmaps
 * than URLs were given. The queue is built from the first context passed in and is reused for
 * every later load.
 */
package com.ap.android.trunk.sdk.ad.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MaterialLoader {

    private static final String LOG_TAG = "MaterialLoader";

    // Requests queue
    private static RequestQueue requestQueue;

    /**
     * 下载单张图片
     */
    public static void loadImage(final Context context, final String url, final BitmapCallback callback) {

        // A max width and height of 0 make Volley decode the image at its full size. RGB_565 uses
        // two bytes per pixel and keeps no alpha channel.
        ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public final void onResponse(Bitmap response) {
                // A successful response that carries a null bitmap is reported as a failure.
                if (response != null) {
                    if (callback != null) {
                        callback.onBitmapLoaded(response);
                    }
                } else {
                    if (callback != null) {
                        callback.onError();
                    }
                }
            }
        }, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                LogUtils.w(LOG_TAG, "", error);
                if (error instanceof ServerError) {
                    if (error.networkResponse.statusCode == 302) {
                        LogUtils.w(LOG_TAG, "URL : " + url);
                        if (url.startsWith("http://")) {
                            String tempUrl = url.replace("http://", "https://");
                            loadImage(context, tempUrl, callback);
                            return;
                        }
                    }
                }
                if (callback != null) {
                    callback.onError();
                }
            }
        });

        // 3000ms timeout, up to 2 retries
        imageRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 2, 1.0f));

        // Adding the request starts it asynchronously. By default Volley delivers both listeners
        // on the main thread.
        getRequestQueue(context).add(imageRequest);
    }

    /**
     * 载入多张图片，返回Bitmap列表
     * 会根据Url顺序加入到List中，如果失败的话，是没有结果的
     */
    public static void loadBitmapList(Context context, BitmapListCallback callback, String... urls) {
        // bitmapList map 承载所有的bitmap
        List<Bitmap> bitmapList = new ArrayList<>();
        // An empty argument list reports an empty list at once, because loadMaterialList reads
        // urls[0] without checking the length.
        if (urls.length == 0) {
            callback.onBitmapsLoaded(bitmapList);
            return;
        }
        loadMaterialList(context, urls, 0, bitmapList, callback);
    }

    /**
     * 载入多张图片，返回Bitmap Map
     */
    private static void loadMaterials(Context context, LoadErrorCallback callback,String... urls) {

        // bitmapMap 承载所有的bitmap
        Map<String, Bitmap> bitmapMap = new HashMap<>();

        // For null or empty input nothing is loaded and no callback fires.
        if (urls == null || urls.length == 0) {
            return;
        }

        loadMaterialMap(context, urls, 0, bitmapMap, callback);
    }

    /**
     * Loads urls[index] and stores a success under its URL. Whether the load succeeds or fails, it
     * then recurses with index + 1 and stops after the last index. The caller must pass an index
     * inside the array.
     */
    private static void loadMaterialMap(final Context context, final String[] urls, final int index, final Map<String, Bitmap> bitmaps, final LoadErrorCallback callback) {

        Log.i(LOG_TAG, "doLoadMaterials: " + urls[index]);


        loadImage(context, urls[index], new BitmapCallback() {
            @Override
            public final void onBitmapLoaded(Bitmap response) {
                // When a URL appears twice, only the bitmap loaded last is kept for that key.
                bitmaps.put(urls[index], response);
                // 判断是否下一个bitmap
                loadNext();
            }

            @Override
            public final void onError() {
                // 判断是否下一个bitmap
                loadNext();
            }

            private void loadNext() {
                if (index + 1 < urls.length) {
                    loadMaterialMap(context, urls, index + 1, bitmaps, callback);
                }
            }
        });

    }

    /**
     * Uses the same sequential walk as loadMaterialMap, but appends successes in URL order. It
     * calls onBitmapsLoaded once, after the last URL finishes, whether that load succeeded or
     * failed. For example, with three URLs where the second fails, the list holds the first and
     * third bitmaps.
     */
    private static void loadMaterialList(final Context context, final String[] urls, final int index, final List<Bitmap> bitmaps, final BitmapListCallback callback) {

        Log.i(LOG_TAG, "doLoadMaterials: " + urls[index]);


        loadImage(context, urls[index], new BitmapCallback() {
            @Override
            public final void onBitmapLoaded(Bitmap response) {
                bitmaps.add(response);
                // 判断是否下一个bitmap
                loadNext();
            }

            @Override
            public final void onError() {
                // 判断是否下一个bitmap
                loadNext();
            }

            private void loadNext() {
                if (index + 1 < urls.length) {
                    loadMaterialList(context, urls, index + 1, bitmaps, callback);
                } else {
                    callback.onBitmapsLoaded(bitmaps);
                }
            }
        });

    }

    /**
     * @param context context
     * @return requestQueue
     */
    private static RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    /**
     * For picture loading.
     */
    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
        void onError();
    }

    public interface LoadErrorCallback {
        void onError();
    }

    /**
     * for picture list loading.
     */
    public interface BitmapListCallback {
        void onBitmapsLoaded(List<Bitmap> bitmaps);
    }
}
