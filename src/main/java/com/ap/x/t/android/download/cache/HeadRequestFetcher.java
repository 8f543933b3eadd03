/*
 * Issues a HEAD request through the shared OkHttp client and exposes the response's headers,
 * status code and cancel through a HeaderResponse, with no body to read.
 */
package com.ap.x.t.android.download.cache;

import java.io.IOException;
import java.util.List;

import com.ap.x.t.android.cache.model.AppUtils;
import com.ap.x.t.android.c.b.model.ExtraInfo;
import com.ap.x.t.android.download.core.network.HeaderFetcher;
import com.ap.x.t.android.download.core.network.HeaderResponse;
import com.ap.x.t.android.cache.util.ChunkUtils;

import lombok.SneakyThrows;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class HeadRequestFetcher implements HeaderFetcher {
    @SneakyThrows
    @Override
    public final HeaderResponse fetchHeaders(String url, List<ExtraInfo> extraInfoList) {
        final OkHttpClient client = AppUtils.getHttpClient();
        if (client == null) throw new IOException("can't get httpClient");
        // head() sets the HEAD method, so the server returns headers only.
        Request.Builder builder = new Request.Builder().url(url).head();
        if (extraInfoList != null && extraInfoList.size() > 0) {
            for (ExtraInfo extraInfo : extraInfoList) {
                builder.addHeader(extraInfo.name, ChunkUtils.encodeValue(extraInfo.value));
            }
        }
        final Call call = client.newCall(builder.build());
        final Response response = call.execute();
        // Missing client or response surfaces as an IOException that SneakyThrows lets escape
        // without being declared.
        if (response == null) throw new IOException("can't get response");
        return new HeaderResponse() {
            @Override
            public final String getHeader(String key) {
                return response.header(key);
            }

            @Override
            public final int getCode() {
                return response.code();
            }

            @Override
            public final void cancel() {
                // Cancels only a call that is not already cancelled.
                if (call != null && !call.isCanceled()) {
                    call.cancel();
                }
            }
        };
    }
}
