/*
 * Issues a GET through the shared OkHttp client and wraps the response as a StreamResponse whose
 * stream, headers, status code and cancel all come from the one call.
 */
package com.ap.x.t.android.download.cache;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;

import com.ap.x.t.android.cache.model.AppUtils;
import com.ap.x.t.android.c.b.model.ExtraInfo;
import com.ap.x.t.android.download.core.network.StreamFetcher;
import com.ap.x.t.android.download.core.network.StreamResponse;
import com.ap.x.t.android.cache.util.ChunkUtils;

import lombok.SneakyThrows;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class GetRequestFetcher implements StreamFetcher {
    /**
     * SneakyThrows lets the IOExceptions below escape without being declared.
     */
    @SneakyThrows
    @Override
    public final StreamResponse fetchStream(String url, List<ExtraInfo> extraInfoList) {
        OkHttpClient client = AppUtils.getHttpClient();
        if (client == null) throw new IOException("can't get httpClient");
        Request.Builder builder = new Request.Builder().url(url);
        if (extraInfoList != null && extraInfoList.size() > 0) {
            for (ExtraInfo extraInfo : extraInfoList) {
                // Each extra header value passes through ChunkUtils.encodeValue before it is
                // added.
                builder.addHeader(extraInfo.name, ChunkUtils.encodeValue(extraInfo.value));
            }
        }
        final Call call = client.newCall(builder.build());
        final Response response = call.execute();
        if (response == null) throw new IOException("can't get response");
        final ResponseBody body = response.body();
        // A response without a body yields null instead of a StreamResponse, so callers must check
        // for it.
        if (body == null) return null;
        InputStream bodyStream = body.byteStream();
        String encoding = response.header("Content-Encoding");
        // Gzip decoding is added only for a gzip Content-Encoding (any case) and only when the
        // stream is not already a GZIPInputStream, so it is never wrapped twice.
        if (encoding != null && "gzip".equalsIgnoreCase(encoding) && !(bodyStream instanceof GZIPInputStream)) {
            bodyStream = new GZIPInputStream(bodyStream);
        }
        final InputStream finalBodyStream = bodyStream;
        return new StreamResponse() {
            @Override
            public final InputStream getStream() {
                return finalBodyStream;
            }

            @Override
            public final void close() {
                // Closes the body first, then cancels the call if it is still live; anything
                // thrown is swallowed, so close never fails.
                try {
                    if (body != null) {
                        body.close();
                    }
                    if (call != null && !call.isCanceled()) {
                        call.cancel();
                    }
                } catch (Throwable ignored) {
                }
            }

            @Override
            public final String getHeader(String key) {
                // Reads from the response held by this wrapper.
                return response.header(key);
            }

            @Override
            public final int getCode() {
                return response.code();
            }

            @Override
            public final void cancel() {
                if (call != null && !call.isCanceled()) {
                    call.cancel();
                }
            }
        };
    }
}
