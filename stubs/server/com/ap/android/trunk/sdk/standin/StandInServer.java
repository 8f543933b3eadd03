package com.ap.android.trunk.sdk.standin;

import com.android.volley.RequestQueue;
import com.ap.android.trunk.sdk.core.utils.Encryptor;
import com.ap.android.trunk.sdk.core.utils.VolleyHandler;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;

/**
 * Stand-in for the SDK's config/ad server (the real one can't be had), for tests and the example
 * host. An HTTP server on 127.0.0.1 at a free port, speaking the SDK's own encoding: a POST body
 * is encrypted by the SDK's Encryptor with HttpRequest's key/IV strings;
 * the reply JSON is gzip-compressed, then encrypted the same way. A POST body that does not
 * decrypt is read as plain JSON and answered in plain JSON. The SDK counts `code` 200 as success.
 *
 * API:
 * - {@code static StandInServer start()}: starts a server on 127.0.0.1:(ephemeral port).
 * - {@code String baseUrl()}: "http://127.0.0.1:PORT/"; every API of the served CoreConfig is
 *   baseUrl + API name (e.g. .../api_1001).
 * - {@code void stop()}: also drops the SDK's request queue, its requests cancelled.
 * - {@code void route(String path, Route r)}: answers POSTs (and GETs without a file) to path
 *   ("api_1001" or "/api_1001") with r's JSON; the server encodes it. If r throws, the connection
 *   is closed with no reply, which the SDK sees as a network error (NoConnectionError).
 * - {@code JSONObject config(String type)}: the live, editable config served for a config type
 *   ("CoreConfig", "AdConfig", "ExtraConfig", "TrackingConfig", or a new one); its md5 is taken
 *   from its text when served.
 * - {@code List<JSONObject> received(String path)}: request bodies (decrypted) recorded per path;
 *   a GET is recorded as {"method":"GET","query":"...","range":"bytes=N-" when asked}.
 * - {@code void file(String path, byte[] body, String contentType)}: serves plain bytes on GET (and
 *   HEAD), with an ETag; "Range: bytes=N-" gets the rest (206). {@code file(path, body, type,
 *   breakAt)}: each answer's connection breaks after byte breakAt of the file.
 *
 * Routes it starts with: "api_101" (config: request {"config_type","config_md5"}, reply
 * {"code":200,"md5","config"}, or code 404 for an unknown type), "api_100" (auth, the CoreConfig's
 * auth_api: {"code":200,"token":"standin-token-N"}), and {"code":200} for every other API the
 * CoreConfig names (api_1001, api_1002, api_1003, api_1008, api_6001, api_6002, sg_fetch_api).
 * ExtraConfig turns the extras on (CT slot, bloody app id, active service); TrackingConfig turns
 * tracking on (events to api_6001 every 10 s) and crash reporting to baseUrl, whose form posts to
 * "i" (sessions, crashes) are answered and kept in received("i").
 * The AdConfig holds one slot per ad format (SLOT_SPLASH ... SLOT_VIDEO) on the "appicplay"
 * platform; the ad events the SDK posts to api_1003 are kept in received("api_1003").
 * The SDK's own ad platform: api_1001 answers {@code apiAd(slot, requestId)}, an image ad (a video
 * ad for SLOT_VIDEO) whose icon, image, video ("m/..."), landing page ("lp") and tracking URLs
 * ("t/<event>", e.g. received("t/click")) are plain files here; api_1002 answers a slot's
 * fill/show/click tracking URLs ("t/slot_fill", "t/slot_show", "t/slot_click"); "click" answers the
 * click id and download link of a platform-1 download ad (its landing page).
 * The embedded network's ad server (its ServerConfig base URL, baseUrl + "xt"; its requests are
 * GETs): "xt/ad" answers one ad in the network's keys for the query's slot_id and ad_type (a video
 * ad for types 2, 7 and 8), "xt/reward_verify" a granted reward, "xt/event" {"code":0}.
 */
public final class StandInServer {

    /**
     * Answers one request; the argument is the decoded request body.
     */
    public interface Route {
        JSONObject answer(JSONObject request) throws Exception;
    }

    private static final String KEY = "CIPHER_KEY_PLACEHOLDER";
    private static final String IV = "CIPHER_IV_PLACEHOLDER";
    public static final String AUTH_API = "api_100";
    public static final String CONFIG_API = "api_101";
    /**
     * The AdConfig's slots, one per ad format, each on the SDK's own platform.
     */
    public static final String SLOT_SPLASH = "standin_splash";
    public static final String SLOT_BANNER = "standin_banner";
    public static final String SLOT_INTERSTITIAL = "standin_interstitial";
    public static final String SLOT_NATIVE = "standin_native";
    public static final String SLOT_VIDEO = "standin_video";
    private static final String[] OTHER_APIS = {"api_1001", "api_1002", "api_1003", "api_1008",
            "api_6001", "api_6002", "sg_fetch_api"};

    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, JSONObject> configs = new HashMap<>();
    private final Map<String, List<JSONObject>> received = new HashMap<>();
    private final Map<String, Object[]> files = new HashMap<>();
    private final AtomicInteger tokens = new AtomicInteger();

    private StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    public static StandInServer start() {
        try {
            StandInServer s = new StandInServer();
            s.defaults();
            s.server.start();
            return s;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * Also stops the SDK's request queue (bound to this test's application) with its requests
     * cancelled, so a late reply is not delivered into the next test.
     */
    public void stop() {
        try {
            Field queue = VolleyHandler.class.getDeclaredField("queue");
            queue.setAccessible(true);
            RequestQueue q = (RequestQueue) queue.get(null);
            if (q != null) {
                q.cancelAll(request -> true);
                q.stop();
                queue.set(null, null);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server.stop(0);
        executor.shutdownNow();
    }

    public synchronized void route(String path, Route r) {
        routes.put(norm(path), r);
    }

    public synchronized JSONObject config(String type) {
        JSONObject c = configs.get(type);
        if (c == null) {
            c = new JSONObject();
            configs.put(type, c);
        }
        return c;
    }

    public synchronized List<JSONObject> received(String path) {
        List<JSONObject> list = received.get(norm(path));
        return list == null ? new ArrayList<JSONObject>() : new ArrayList<>(list);
    }

    public synchronized void file(String path, byte[] body, String contentType) {
        file(path, body, contentType, body.length);
    }

    /**
     * Serves the bytes as file() does, but every answer's connection breaks after byte breakAt of
     * the file.
     */
    public synchronized void file(String path, byte[] body, String contentType, int breakAt) {
        files.put(norm(path), new Object[]{body, contentType, breakAt});
    }

    private static String norm(String path) {
        return path.startsWith("/") ? path : "/" + path;
    }

    private void defaults() throws Exception {
        JSONObject apis = new JSONObject();
        List<String> names = new ArrayList<>(Arrays.asList(OTHER_APIS));
        names.add(AUTH_API);
        names.add(CONFIG_API);
        for (String name : names) {
            apis.put(name, new JSONObject().put("host", baseUrl()).put("route", name).put("proxy", 0));
            route(name, request -> new JSONObject().put("code", 200));
        }
        config("CoreConfig").put("auth_api", AUTH_API).put("apis", apis)
                .put("debug_devices", new JSONArray()).put("debug_all", 0);
        config("AdConfig").put("ad", 1)
                .put("ad_config", new JSONObject().put("ad_banner", 1).put("ad_splash", 1)
                        .put("ad_interstitial", 1).put("ad_incentivized", 1).put("ad_request_timeout", 10))
                .put("ad_native_config", new JSONObject().put("ad_native_reqapi", "api_1001"))
                .put("ad_mediation_config", new JSONObject().put("ad_slots", new JSONObject()
                        .put(SLOT_SPLASH, appicplaySlot("splash", SLOT_SPLASH))
                        .put(SLOT_BANNER, appicplaySlot("banner", SLOT_BANNER))
                        .put(SLOT_INTERSTITIAL, appicplaySlot("interstitial", SLOT_INTERSTITIAL))
                        .put(SLOT_NATIVE, appicplaySlot("native", SLOT_NATIVE))
                        .put(SLOT_VIDEO, appicplaySlot("incentivized", SLOT_VIDEO))));
        config("ExtraConfig").put("extra", 1).put("extra_active", 1).put("extra_tcode", 0)
                .put("extra_ct", 1).put("extra_ct_slot", "standin_ct_slot")
                .put("extra_bloody", 1).put("extra_bloody_app_id", "standin_bloody_app");
        config("TrackingConfig").put("tracking", 1).put("tracking_report_api", "api_6001")
                .put("tracking_report_interval", 10).put("tracking_status_code", new JSONArray())
                .put("tracking_bug", 1).put("tracking_bug_server", baseUrl()).put("tracking_bug_key", "standin-key");
        // crash reports and sessions (form posts, kept as {"raw": ...})
        route("i", request -> new JSONObject().put("result", "Success"));
        route(CONFIG_API, request -> {
            String type = request.optString("config_type");
            synchronized (StandInServer.this) {
                JSONObject c = configs.get(type);
                if (c == null) {
                    return new JSONObject().put("code", 404).put("msg", "no config " + type);
                }
                JSONObject copy = new JSONObject(c.toString());
                return new JSONObject().put("code", 200).put("md5", md5(copy.toString())).put("config", copy);
            }
        });
        route(AUTH_API, request -> new JSONObject().put("code", 200)
                .put("token", "standin-token-" + tokens.incrementAndGet()));
        ads();
        xt();
    }

    private static final String[] TRACKS = {"fill", "show", "click", "close", "download_start",
            "download_complete", "install_complete", "video_start", "video_skip", "video_pause",
            "video_resume", "video_50", "video_complete", "conversion", "slot_fill", "slot_show", "slot_click"};

    private void xt() {
        route("xt/ad", request -> xtAd(query(request, "slot_id"), Integer.parseInt(query(request, "ad_type"))));
        route("xt/reward_verify", request -> new JSONObject().put("code", 0).put("verify", true)
                .put("reason_code", 0).put("message", "ok"));
        route("xt/event", request -> new JSONObject().put("code", 0));
    }

    /**
     * The "xt/ad" answer: one ad with image, icon and landing page "lp"; a video ad (video
     * "m/video.mp4", endcard "lp") for ad types 2 (feed video), 7 (reward) and 8 (full screen).
     */
    public JSONObject xtAd(String slot, int adType) throws Exception {
        String b = baseUrl();
        boolean video = adType == 2 || adType == 7 || adType == 8;
        JSONObject ad = new JSONObject().put("ad_id", "1001").put("ad_type", video ? 5 : 1).put("slot_id", slot)
                .put("title", "Stand-in ad").put("description", "An ad served by the stand-in")
                .put("button_text", "Open").put("interaction_type", 3).put("landing_url", b + "lp")
                .put("ext", "{\"unit_id\":1}").put("icon", new JSONObject().put("url", b + "m/icon.png"))
                .put("images", new JSONArray().put(new JSONObject().put("url", b + "m/image.png").put("width", 64).put("height", 36)));
        if (video) {
            ad.put("video", new JSONObject().put("url", b + "m/video.mp4").put("width", 640).put("height", 360)
                    .put("duration", 3).put("file_size", 14).put("endcard_url", b + "lp"));
        }
        return new JSONObject().put("code", 0).put("request_id", "standin-" + slot).put("ads", new JSONArray().put(ad));
    }

    /**
     * A parameter of a recorded GET's query, decoded; null when missing.
     */
    public static String query(JSONObject request, String name) throws Exception {
        for (String pair : request.optString("query").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    private void ads() throws Exception {
        final String b = baseUrl();
        file("m/icon.png", png(16, 16, 0x1E88E5), "image/png");
        file("m/image.png", png(64, 36, 0xFFB300), "image/png");
        file("m/video.mp4", "stand-in video".getBytes(StandardCharsets.UTF_8), "video/mp4");
        file("m/app.apk", "stand-in apk".getBytes(StandardCharsets.UTF_8), "application/vnd.android.package-archive");
        file("lp", "<html><body><h1>Stand-in landing page</h1></body></html>".getBytes(StandardCharsets.UTF_8), "text/html");
        file("click", new JSONObject().put("ret", 0).put("data", new JSONObject().put("clickid", "standin-click")
                .put("dstlink", b + "m/app.apk")).toString().getBytes(StandardCharsets.UTF_8), "application/json");
        for (String t : TRACKS) {
            file("t/" + t, new byte[0], "text/plain");
        }
        route("api_1001", request -> apiAd(request.optString("slot_id"), request.optString("request_id")));
        route("api_1002", request -> new JSONObject().put("code", 200).put("events", new JSONObject()
                .put("fill", new JSONArray().put(b + "t/slot_fill")).put("show", new JSONArray().put(b + "t/slot_show"))
                .put("click", new JSONArray().put(b + "t/slot_click"))));
    }

    /**
     * The api_1001 reply for a slot: code 200, platform 0, one ad opening the landing page "lp",
     * each event tracked on "t/<event>" with the SDK's macros in the query.
     */
    public JSONObject apiAd(String slot, String requestId) throws Exception {
        String b = baseUrl();
        boolean video = SLOT_VIDEO.equals(slot);
        JSONObject pub = new JSONObject().put("title", "Stand-in ad").put("description", "An ad served by the stand-in")
                .put("icon", new JSONObject().put("url", b + "m/icon.png"))
                .put("screenshots", new JSONObject().put("url", b + "m/image.png"))
                .put("rating", "4.5").put("review", "1200");
        if (video) {
            pub.put("video", new JSONObject().put("url", b + "m/video.mp4").put("duration", 3));
        }
        JSONObject tracking = new JSONObject()
                .put("120", urls(b + "t/fill")).put("18", urls(b + "t/show")).put("9", urls(b + "t/close"))
                .put("8", urls(b + "t/click?w=__WIDTH__&h=__HEIGHT__&dx=__DOWN_X__&dy=__DOWN_Y__&ux=__UP_X__&uy=__UP_Y__&ts=$TS"))
                .put("38", urls(b + "t/download_start?click=__CLICK_ID__"))
                .put("58", urls(b + "t/download_complete?click=__CLICK_ID__"))
                .put("68", urls(b + "t/install_complete?click=__CLICK_ID__"))
                .put("28", new JSONObject().put("0", new JSONArray().put(b + "t/video_start?scene=_SCENE_&d=_VIDEO_TIME_"))
                        .put("-1", new JSONArray().put(b + "t/video_skip")).put("-2", new JSONArray().put(b + "t/video_pause"))
                        .put("-3", new JSONArray().put(b + "t/video_resume")).put("50", new JSONArray().put(b + "t/video_50"))
                        .put("100", new JSONArray().put(b + "t/video_complete?end=_END_TIME_&last=_PLAY_LAST_FRAME_")));
        JSONObject ad = new JSONObject()
                .put("landingPage", b + "lp?w=__WIDTH__&h=__HEIGHT__&dx=__DOWN_X__&dy=__DOWN_Y__&ux=__UP_X__&uy=__UP_Y__")
                .put("pubContent", java.util.Base64.getEncoder().encodeToString(pub.toString().getBytes(StandardCharsets.UTF_8)))
                .put("adType", video ? "video" : "image").put("isApp", false).put("isCpt", false)
                .put("conversionLink", b + "t/conversion?action=__ACTION_ID__&click=__CLICK_ID__")
                .put("deepLink", "").put("lp_id", "standin_lp").put("eventTracking", tracking);
        return new JSONObject().put("code", 200).put("plat", 0).put("requestId", requestId)
                .put("ads", new JSONArray().put(ad));
    }

    private static JSONObject urls(String url) throws Exception {
        return new JSONObject().put("urls", new JSONArray().put(url));
    }

    /**
     * A w x h PNG of one RGB colour (placeholder art).
     */
    private static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        java.nio.ByteBuffer ihdr = java.nio.ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2);
        chunk(out, "IHDR", ihdr.array());
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        java.util.zip.DeflaterOutputStream d = new java.util.zip.DeflaterOutputStream(z);
        d.write(raw.toByteArray());
        d.close();
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /**
     * One AdConfig slot of the given ad_type served by the SDK's own platform ("appicplay").
     */
    private static JSONObject appicplaySlot(String adType, String slotId) throws Exception {
        return new JSONObject().put("ad_type", adType).put("ad_mediation", new JSONObject()
                .put("native_placementid", slotId).put("native_weight", 10));
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            boolean encrypted = false;
            JSONObject request;
            Route route;
            Object[] file;
            if (body.length == 0) {
                String query = exchange.getRequestURI().getRawQuery();
                request = new JSONObject().put("method", exchange.getRequestMethod()).put("query", query == null ? "" : query)
                        .put("range", exchange.getRequestHeaders().getFirst("Range"));
            } else {
                byte[] plain = crypt(Cipher.DECRYPT_MODE, body);
                encrypted = plain != null;
                String text = new String(encrypted ? plain : body, StandardCharsets.UTF_8);
                try {
                    request = new JSONObject(text);
                } catch (Exception e) {
                    request = new JSONObject().put("raw", text);
                }
            }
            synchronized (this) {
                List<JSONObject> list = received.get(path);
                if (list == null) {
                    list = new ArrayList<>();
                    received.put(path, list);
                }
                list.add(request);
                route = routes.get(path);
                file = files.get(path);
            }
            if (body.length == 0 && file != null) {
                // "Range: bytes=N-" gets the rest from N (206); the ETag tells one file from another
                byte[] bytes = (byte[]) file[0];
                int from = request.has("range") ? Integer.parseInt(request.getString("range").replaceAll("\\D", "")) : 0;
                boolean head = exchange.getRequestMethod().equals("HEAD");
                exchange.getResponseHeaders().set("ETag", "\"" + Arrays.hashCode(bytes) + "\"");
                exchange.getResponseHeaders().set("Content-Type", (String) file[1]);
                exchange.sendResponseHeaders(from > 0 ? 206 : 200, head || bytes.length == from ? -1 : bytes.length - from);
                if (!head) {
                    exchange.getResponseBody().write(bytes, from, Math.max((int) file[2] - from, 0));
                }
                exchange.close();
                return;
            }
            if (route == null) {
                reply(exchange, 404, new byte[0], "text/plain");
                return;
            }
            JSONObject answer;
            try {
                answer = route.answer(request);
            } catch (Exception e) {
                // no reply: the client sees a dropped connection
                exchange.close();
                return;
            }
            byte[] json = answer.toString().getBytes(StandardCharsets.UTF_8);
            if (encrypted) {
                reply(exchange, 200, crypt(Cipher.ENCRYPT_MODE, gzip(json)), "application/octet-stream");
            } else {
                reply(exchange, 200, json, "application/json; charset=utf-8");
            }
        } catch (Exception e) {
            exchange.close();
        }
    }

    private static void reply(HttpExchange exchange, int status, byte[] body, String contentType) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(out);
        gz.write(data);
        gz.close();
        return out.toByteArray();
    }

    /**
     * The SDK's own Encryptor with HttpRequest's key/IV strings; null on failure.
     */
    private static byte[] crypt(int mode, byte[] data) {
        return mode == Cipher.ENCRYPT_MODE ? Encryptor.encrypt(data, KEY, IV) : Encryptor.decrypt(data, KEY, IV);
    }

    private static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
