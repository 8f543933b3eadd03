package com.ap.x.t.ipc.core.intercept;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;

/**
 * Serves an endcard page's requests from its resource package when that is unpacked in the app's
 * cache (cache/ap_x_t_endcard/<package>/<path under the endcard's URL>); null lets the page load
 * the request from the network.
 */
public final class ResourceInterceptor {
    private final Context context;

    private ResourceInterceptor(Context context) {
        this.context = context;
    }

    public static ResourceInterceptor getInstance(Context context) {
        return new ResourceInterceptor(context);
    }

    public WebResourceResponse intercept(String resourceUrl, String endcardUrl, String requestUrl) {
        if (resourceUrl == null || endcardUrl == null) {
            return null;
        }
        String base = endcardUrl.substring(0, endcardUrl.lastIndexOf('/') + 1);
        if (!requestUrl.startsWith(base)) {
            return null;
        }
        String path = Uri.parse(requestUrl.substring(base.length())).getPath();
        File dir = new File(new File(context.getCacheDir(), "ap_x_t_endcard"), Integer.toHexString(resourceUrl.hashCode()));
        File file = new File(dir, path == null ? "" : path);
        try {
            if (file.isFile() && file.getCanonicalPath().startsWith(dir.getCanonicalPath())) {
                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()));
                return new WebResourceResponse(mime, "utf-8", new FileInputStream(file));
            }
        } catch (Exception e) {
            // from the network
        }
        return null;
    }
}
