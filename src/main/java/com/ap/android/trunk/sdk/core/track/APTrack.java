/*
 * Collects tracking events in local storage and uploads them in batches on a repeating timer.
 * track filters each event against the stored TrackingConfig, drops it when the queue is already
 * over its size limit, and appends it on a background thread. Once the config is fetched,
 * stuffAfterConfigFetched registers activity lifecycle callbacks, can start Countly crash
 * reporting, and posts the first report message. reportHandler then calls reportNow, which takes
 * and clears the queue, posts it to the configured API and schedules the next run once the request
 * ends. Batches that fail to upload are put back in the queue.
 */
package com.ap.android.trunk.sdk.core.track;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.APFuncModule;
import com.ap.android.trunk.sdk.core.track.TrackInvoker.TrackLifecycleCallbacks;
import com.ap.android.trunk.sdk.core.track.b.TrackItem;
import com.ap.android.trunk.sdk.core.track.b.TrackSPManager;
import com.ap.android.trunk.sdk.core.track.crash.ly.count.android.sdk.Countly;
import com.ap.android.trunk.sdk.core.track.crash.ly.count.android.sdk.DeviceId;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.JSONUtils;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.ap.android.trunk.sdk.core.utils.MapBuilder;
import com.ap.android.trunk.sdk.core.utils.VolleyListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class APTrack extends APFuncModule {
    private static final String TAG = "APTrack";
    private static APTrack instance = null;
    /**
     * Time of the last accepted init call; calls within MIN_INIT_INTERVAL_MS of it are ignored.
     */
    private static long lastInitTime = 0;
    private static final int MIN_INIT_INTERVAL_MS = 1000;
    private static final int MSG_REPORT = 101;

    /**
     * The no-argument Handler binds to the looper of the thread that first loads this class, and
     * report messages are handled on that thread.
     */
    static ReportHandler reportHandler = new ReportHandler();
    static final class ReportHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REPORT:
                    LogUtils.v(TAG, "receive report msg, start report now.");
                    try {
                        // Exceptions are caught here so that a failing report does not propagate
                        // out of the handler.
                        reportNow();
                    } catch (Exception e) {
                        LogUtils.w(TAG, "", e);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private static void reportNow() {
        LogUtils.i(TAG, "reporting...");
        // The API name comes from tracking_report_api in the config, with api_6001 used when the
        // lookup returns null.
        String api = JSONUtils.getString(TrackingConfig.loadFromLocal(APCore.getContext()).getConfigObject(), "tracking_report_api");
        if (api == null) {
            api = "api_6001";
        }
        final String finalApi = api;
        new AsyncTask<Void, Void, List<TrackItem>>() {
            @Override
            protected List<TrackItem> doInBackground(Void... voids) {
                // The queue is loaded and cleared together off the main thread, so events tracked
                // after this point go into a fresh queue while this batch is being sent.
                List<TrackItem> items = TrackSPManager.loadItems(APCore.getContext());
                TrackSPManager.clearAll(APCore.getContext());
                return items;
            }

            @Override
            protected void onPostExecute(List<TrackItem> items) {
                super.onPostExecute(items);
                final TrackingConfig trackingConfig = TrackingConfig.loadFromLocal(APCore.getContext());
                // An empty queue sends nothing but still schedules the next run, so the loop keeps
                // going; the interval is in seconds, e.g. 60 gives a delay of 60000 ms.
                if (items == null || items.size() == 0) {
                    LogUtils.i(TAG, "no data need to be reported,finish");
                    reportHandler.sendEmptyMessageDelayed(MSG_REPORT, trackingConfig.getReportInterval() * 1000);
                    LogUtils.i(TAG, "track interval：" + trackingConfig.getReportInterval());
                    return;
                }
                LogUtils.i(TAG, "waiting to be reported data size: " + items.size());
                List<Map<String, Object>> trackings = new ArrayList<>();
                // Each item becomes a map of type, code, ts and a payload that holds an empty tag
                // and msg plus the stored JSON as info. If the stored payload is not valid JSON,
                // the item is sent without a payload.
                for (TrackItem item : items) {
                    Map<String, Object> temp = new HashMap<>();
                    temp.put("type", item.domain);
                    temp.put("code", item.code);
                    temp.put("ts", item.timestamp);
                    try {
                        temp.put("payload", MapBuilder.buildMap(
                                new String[]{"tag", "msg", "info"},
                                new Object[]{"", "", new JSONObject(item.payload)}
                        ));
                    } catch (JSONException e) {
                        LogUtils.w(TAG, "", e);
                    }
                    trackings.add(temp);
                }
                final Map<String, Object> params = new HashMap<>();
                params.put("trackings", trackings);
                CoreUtils.requestAPI(APCore.getContext(), finalApi, true, params, new VolleyListener() {
                    @Override
                    public void before() {

                    }

                    @Override
                    public void after() {
                        // The next run is scheduled only after a request ends, so a new batch is
                        // not taken while this one is still being sent.
                        reportHandler.sendEmptyMessageDelayed(MSG_REPORT, trackingConfig.getReportInterval() * 1000);
                    }

                    @Override
                    public void cancel() {

                    }

                    @Override
                    public void success(Object other) {
                        String response = (String) other;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = JSONUtils.getInt(jsonObject, "code");

                            // Only a JSON body with code 200 counts as success; any other code, or
                            // a body that is not JSON, goes through error, which puts the batch
                            // back in the queue.
                            if (code == 200) {
                                LogUtils.i(TAG, "report success.");
                            } else {
                                error("server response code not equal 200");
                            }
                        } catch (JSONException e) {
                            error("server response msg not json format");
                        }
                    }

                    @Override
                    public void error(String error) {
                        LogUtils.i(TAG, "track report failed:" + error);
                        // resave the failed track data so it is reported next time
                        new AsyncTask<Void, Void, Integer>() {
                            @SuppressLint("WrongThread")
                            @Override
                            protected Integer doInBackground(Void... voids) {
                                // Reloads the current queue and appends the failed batch, so
                                // events tracked while the request was running are kept.
                                LogUtils.i(TAG, "resave report failed track data: " + items.size());
                                Context context = APCore.getContext();
                                if (context != null) {
                                    List<TrackItem> savedItems = TrackSPManager.loadItems(context);
                                    savedItems.addAll(items);
                                    TrackSPManager.saveItems(context, savedItems);
                                }
                                LogUtils.i(TAG, "data need to be reported after resave: " + TrackSPManager.loadItems(APCore.getContext()).size());
                                return 1;
                            }

                            @Override
                            protected void onPostExecute(Integer integer) {
                                super.onPostExecute(integer);
                            }
                        }.execute();
                    }
                });
            }
        }.execute();
    }

    /**
     * 类似统计功能，将数据保存至本地
     */
    public static void track(final Context context, final String domain, final int code, final Map<String, Object> payloadInfo, final long timestamp) {
        if (context == null) {
            return;
        }
        LogUtils.i(TAG, "track data:" + domain + "," + code + "," + timestamp);
        final TrackingConfig trackConfig = TrackingConfig.loadFromLocal(context);
        int status_report_size = JSONUtils.getInt(trackConfig.getConfigObject(), "tracking_report_status_size");
        // The queue limit comes from tracking_report_status_size; zero or a negative value means
        // the default of 50.
        final int MAX_REPORT_SIZE = status_report_size > 0 ? status_report_size : 50;
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                List<TrackItem> items = null;
                try {
                    items = TrackSPManager.loadItems(context);
                } catch (Exception e) {
                    LogUtils.w(TAG, "", e);
                }
                // The size is checked before adding, so the queue can reach MAX_REPORT_SIZE + 1
                // items, e.g. 51 with the default, before new events are dropped. If loading
                // fails, items stays null and the event is still considered.
                if (items != null && items.size() > MAX_REPORT_SIZE) {
                    LogUtils.i(TAG, "saved track data size exceeds the limited size, ignore it.");
                    return null;
                }
                // An empty status-code list accepts every code; otherwise only the listed codes
                // are kept.
                boolean isNeedReport = trackConfig.getStatusCodes().size() == 0;
                if (trackConfig.getStatusCodes().contains(code)) {
                    isNeedReport = true;
                }

                if (isNeedReport) {
                    TrackItem item = new TrackItem();
                    item.timestamp = String.valueOf(timestamp);
                    item.domain = domain;
                    item.code = String.valueOf(code);
                    // Every payload starts with the app id, channel and token; entries in
                    // payloadInfo with the same keys overwrite them.
                    Map<String, Object> tempMap = CoreUtils.buildMap(new String[]{"appid", "channel", "token"},
                            new Object[]{APCore.getAppID(), APCore.getChannelID(), APCore.getToken()});
                    if (payloadInfo != null && !payloadInfo.isEmpty()) {
                        tempMap.putAll(payloadInfo);
                    }
                    item.payload = new JSONObject(tempMap).toString();
                    if (context != null) {
                        // The queue is stored as one whole list, so adding an item means loading,
                        // appending and saving all of it.
                        List<TrackItem> savedItems = TrackSPManager.loadItems(context);
                        savedItems.add(item);
                        TrackSPManager.saveItems(context, savedItems);
                    }
                    LogUtils.i(TAG, "track data save complete.");
                } else {
                    LogUtils.i(TAG, "this track data was rejected to be reported, ignore it.");
                }
                return null;
            }
        }.execute();
    }

    private APTrack(Context context) {
        super(context, "", "", false);
    }

    public static void init(final Context context) {
        long currTimestamp = System.currentTimeMillis();
        // A second init within 1000 ms of the last accepted one is ignored, e.g. calls at 5000 and
        // 5800 keep only the first.
        if (currTimestamp >= lastInitTime && currTimestamp - lastInitTime <= MIN_INIT_INTERVAL_MS) {
            LogUtils.v(TAG, "APTrack module init frequently in a very short period, ignore ...");
            return;
        }
        lastInitTime = currTimestamp;
        if (instance != null) {
            // The pending report is removed before the instance is replaced, so the old schedule
            // does not keep running beside the one posted after the next config fetch.
            reportHandler.removeMessages(MSG_REPORT);
            instance = null;
        }
        instance = new APTrack(context);
    }

    @Override
    public void activityOnResume(Activity activity) {

    }

    @Override
    public void activityOnPause(Activity activity) {

    }

    @Override
    public void stuffInConstructor() {

    }

    @Override
    public void stuffAfterConfigFetched() {
        LogUtils.v(TAG, "stuffAfterConfigFetched() : " + APCore.getContext());
        TrackingConfig trackingConfig = TrackingConfig.loadFromLocal(APCore.getContext());
        if (trackingConfig.isNotEmpty()) {
            // Tracking is on only when the tracking key is 1; otherwise no callbacks are
            // registered and the report loop is not started here.
            if (JSONUtils.getInt(trackingConfig.getConfigObject(), "tracking") == 1) {
                // APCore.getContext() must return the Application object, or this cast throws
                // ClassCastException.
                Application application = (Application) APCore.getContext();
                LogUtils.i("TrackInvoker", "TrackInvoker -> initTrack()");
                application.registerActivityLifecycleCallbacks(new TrackLifecycleCallbacks());
                // crash reporting through Countly, only when enabled in the config
                if (JSONUtils.getInt(trackingConfig.getConfigObject(), "tracking_bug") == 1) {
                    LogUtils.i("TrackInvoker", "TrackInvoker -> initCrashIfEnabled()");
                    LogUtils.i("TrackInvoker", "enable crash report with params: bugServer: " + trackingConfig.getBugServer()
                            + ", bugAppKey: " + trackingConfig.getBugAppKey());
                    // Crash reporting uses the server and app key from the config, with the
                    // OPEN_UDID device id type.
                    Countly.sharedInstance().init(application, trackingConfig.getBugServer(), trackingConfig.getBugAppKey(), null, DeviceId.Type.OPEN_UDID);
                    Countly.sharedInstance().e();
                    Countly.sharedInstance().d();
                    Countly.sharedInstance().m();
                    Countly.sharedInstance().l();
                }
                // Starts the report loop; from then on, each run schedules the next.
                reportHandler.sendEmptyMessageDelayed(MSG_REPORT, trackingConfig.getReportInterval() * 1000);
            }
        }
    }

    @Override
    public String getModuleConfigType() {
        return "TrackingConfig";
    }

}
