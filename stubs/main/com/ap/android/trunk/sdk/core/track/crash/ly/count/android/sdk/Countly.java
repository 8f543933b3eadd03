package com.ap.android.trunk.sdk.core.track.crash.ly.count.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stand-in for the repackaged crash-reporting library (no registry serves it), with only the
 * members APTrack and TrackInvoker call. It records sessions (from the first started activity to
 * the last stopped one) and uncaught crashes, and posts each as a form request to
 * "&lt;server&gt;/i" with the app key and device id. Requests wait in prefs "countly_standin" until
 * the server takes them, so a crash that ends the process is sent at the next start.
 */
public class Countly {
    private static final String PREFS = "countly_standin";
    private static final String KEY_QUEUE = "requests";
    private static final long CRASH_SEND_WAIT_MS = 2000;
    private static final Countly INSTANCE = new Countly();

    private Context context;
    private String serverUrl;
    private String appKey;
    private String deviceId;
    private int startedActivities;
    private long sessionStart;
    private boolean crashReporting;

    public static Countly sharedInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, String serverUrl, String appKey, String deviceId, DeviceId.Type type) {
        this.context = context.getApplicationContext();
        this.serverUrl = serverUrl.endsWith("/") ? serverUrl.substring(0, serverUrl.length() - 1) : serverUrl;
        this.appKey = appKey;
        this.deviceId = DeviceId.resolve(this.context, deviceId, type);
        startedActivities = 0;
    }

    public synchronized boolean isInitialized() {
        return context != null;
    }

    /**
     * An activity started; the first one begins a session.
     */
    public synchronized void onStart(Activity activity) {
        if (startedActivities++ == 0) {
            sessionStart = System.currentTimeMillis();
            send("begin_session=1");
        }
    }

    /**
     * An activity stopped; the last one ends the session.
     */
    public synchronized void onStop() {
        if (startedActivities > 0 && --startedActivities == 0) {
            send("end_session=1&session_duration=" + (System.currentTimeMillis() - sessionStart) / 1000);
        }
    }

    /**
     * Turns on crash reporting: uncaught exceptions are recorded and sent before the previous
     * handler runs.
     */
    public synchronized void e() {
        if (crashReporting) {
            return;
        }
        crashReporting = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                Thread sender = recordCrash(ex);
                try {
                    sender.join(CRASH_SEND_WAIT_MS);
                } catch (InterruptedException ignored) {
                }
                if (previous != null) {
                    previous.uncaughtException(thread, ex);
                }
            }
        });
    }

    /**
     * Sends the requests an earlier run kept (e.g. the report of a crash that ended it).
     */
    public void d() {
        flush();
    }

    /**
     * The SDK's other two calls after init; this stand-in has no further switches behind them.
     */
    public void m() {
    }

    public void l() {
    }

    private Thread recordCrash(Throwable ex) {
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        String form;
        try {
            JSONObject crash = new JSONObject().put("_name", ex.toString()).put("_error", trace.toString())
                    .put("_nonfatal", false).put("_os", "Android").put("_os_version", Build.VERSION.RELEASE)
                    .put("_device", Build.MODEL);
            form = "crash=" + URLEncoder.encode(crash.toString(), "UTF-8");
        } catch (Exception e) {
            form = "crash=";
        }
        return send(form);
    }

    /**
     * Queues one request (with app key, device id and time) and sends the queue on a new thread.
     */
    private synchronized Thread send(String form) {
        try {
            String request = "app_key=" + URLEncoder.encode(appKey == null ? "" : appKey, "UTF-8")
                    + "&device_id=" + URLEncoder.encode(deviceId, "UTF-8")
                    + "&timestamp=" + System.currentTimeMillis() / 1000 + "&" + form;
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            JSONArray queue = new JSONArray(prefs.getString(KEY_QUEUE, "[]"));
            queue.put(request);
            prefs.edit().putString(KEY_QUEUE, queue.toString()).commit();
        } catch (Exception ignored) {
        }
        return flush();
    }

    private Thread flush() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                sendQueue();
            }
        }, "crash-report-sender");
        t.start();
        return t;
    }

    /**
     * Posts the queued requests in order; each one the server takes leaves the queue, the first
     * failure stops the round.
     */
    private void sendQueue() {
        synchronized (Countly.class) {
            while (true) {
                String request;
                SharedPreferences prefs;
                synchronized (this) {
                    if (context == null) {
                        return;
                    }
                    prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                    try {
                        JSONArray queue = new JSONArray(prefs.getString(KEY_QUEUE, "[]"));
                        if (queue.length() == 0) {
                            return;
                        }
                        request = queue.getString(0);
                    } catch (Exception e) {
                        prefs.edit().remove(KEY_QUEUE).commit();
                        return;
                    }
                }
                if (!post(request)) {
                    return;
                }
                synchronized (this) {
                    try {
                        JSONArray queue = new JSONArray(prefs.getString(KEY_QUEUE, "[]"));
                        JSONArray rest = new JSONArray();
                        for (int i = 1; i < queue.length(); i++) {
                            rest.put(queue.get(i));
                        }
                        prefs.edit().putString(KEY_QUEUE, rest.toString()).commit();
                    } catch (Exception e) {
                        return;
                    }
                }
            }
        }
    }

    private boolean post(String request) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(serverUrl + "/i").openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(request.getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            return code >= 200 && code < 300;
        } catch (Exception e) {
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
