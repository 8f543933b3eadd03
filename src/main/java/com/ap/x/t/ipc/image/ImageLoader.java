/*
 * Shows an image URL in an ImageView. It checks the shared in-memory ImageCacheManager first, and
 * otherwise requests the image through Volley at full size, center-cropped and decoded as RGB_565.
 * Each getInstance call makes a new instance holding only the application context.
 */
package com.ap.x.t.ipc.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.ap.android.trunk.sdk.core.utils.VolleyHandler;
import com.ap.x.t.ipc.net.image.ImageCacheManager;

/**
 * Loads an image URL into an ImageView: from the images fetched ahead, else from the network.
 */
public final class ImageLoader {
    private final Context context;

    private ImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ImageLoader getInstance(Context context) {
        return new ImageLoader(context);
    }

    public void load(String url, final ImageView imageView) {
        if (url == null) {
            return;
        }
        // The lookup is by URL, so an image prefetched under a different key is not found here.
        Bitmap cached = ImageCacheManager.getInstance().get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // Max width and height of 0 ask Volley not to scale. The fetched bitmap is not stored in
        // ImageCacheManager, so the next load fetches it again.
        VolleyHandler.add(context, new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }
        }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // the view keeps what it shows
            }
        }));
    }
}
