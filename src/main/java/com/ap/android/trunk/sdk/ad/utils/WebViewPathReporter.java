/*
 * Sends a web landing-page path, with its slot and placement ids, to the remote api_1008 endpoint
 * through CoreUtils.requestAPI. The request's result is ignored, and any exception is swallowed,
 * so callers never learn whether a report was sent. reportWithTrace appends one step to the
 * caller's trace list and then goes through the same report path.
 */
package com.ap.android.trunk.sdk.ad.utils;

import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.VolleyListener;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * WebTrackInfo's getters are private but reachable from report because it is a nested class.
 */
public final class WebViewPathReporter {

    /**
     * 上报 API
     */
    private static final String reportApi = "api_1008";

    /**
     * 上报数据
     */
    public static class WebTrackInfo implements Serializable {
        /**
         * 当前页面来源
         */
        String landingId;
        /**
         * 支持 AP 的 slot_id
         */
        String slotId;
        /**
         * 支持 AP 的 placement_id
         */
        String placementId;
        /**
         * 落地页 URL
         */
        String landingUrl;
        /**
         * 路径
         */
        List<String> landingTrace;

        /**
         * 上报数据 Info
         *
         * @param landingId    当前页面来源
         * @param slotId       支持 AP 的 slot_id
         * @param placementId  支持 AP 的 placement_id
         * @param landingTrace 路径
         * @param landingUrl   落地页 URL
         */
        public WebTrackInfo(String landingId,
                            String slotId,
                            String placementId,
                            List<String> landingTrace,
                            String landingUrl) {
            this.landingId = landingId;
            this.slotId = slotId;
            this.placementId = placementId;
            // The list is stored, not copied, so reportWithTrace adds to the caller's own list.
            this.landingTrace = landingTrace;
            this.landingUrl = landingUrl;
        }

        private String getLandingUrl() {
            return landingUrl;
        }

        private String getLandingId() {
            return landingId;
        }

        private String getSlotId() {
            return slotId;
        }

        private String getPlacementId() {
            return placementId;
        }

        private List<String> getLandingTrace() {
            return landingTrace;
        }
    }

    /**
     * @param webTrackInfo 需要被上报的路径信息
     */
    public static void report(WebTrackInfo webTrackInfo) {
        // Nothing is sent when there is no core context, or when landingId is null or empty; slot,
        // placement, URL and trace may be null and are passed on as they are.
        try {
            if (APCore.getContext() == null
                    || webTrackInfo == null
                    || webTrackInfo.landingId == null
                    || webTrackInfo.landingId.equals(""))
                return;

            // The keys and values are matched by position, so the two arrays must keep the same
            // order and length; timestamp is the send time in epoch milliseconds.
            Map<String, Object> map = CoreUtils.buildMap(
                    new String[]{
                            "landing_id", "slot_id", "placement_id",
                            "landing_trace", "landing_url", "timestamp"
                    },
                    new Object[]{
                            webTrackInfo.getLandingId(),
                            webTrackInfo.getSlotId(),
                            webTrackInfo.getPlacementId(),
                            webTrackInfo.getLandingTrace(),
                            webTrackInfo.getLandingUrl(),
                            System.currentTimeMillis()
                    });

            // Every listener method is empty, so success and failure are both dropped.
            CoreUtils.requestAPI(APCore.getContext(), reportApi, true,
                    map, new VolleyListener() {
                        @Override
                        public void success(Object result) {
                        }

                        @Override
                        public void error(String error) {
                        }

                        @Override
                        public void before() {
                        }

                        @Override
                        public void cancel() {
                        }

                        @Override
                        public void after() {
                        }
                    });
        } catch (Exception ignore) {
            // leave blank
        }
    }

    /**
     * The trace is appended even when report then skips sending for lack of a landingId. If
     * landingTrace is null or does not support add, the exception is caught and nothing is
     * reported.
     */
    public static void reportWithTrace(String trace, WebTrackInfo webTrackInfo) {
        try {
            if (trace != null && webTrackInfo != null)
                webTrackInfo.landingTrace.add(trace);
            report(webTrackInfo);
        } catch (Exception e) {
            // Leave blank
        }
    }
}
