/*
 * Turns a JSON ad response into an APIAD that holds the first ad entry, with its base64 content
 * and its tracking URL lists, and then runs that ad's lifecycle. That lifecycle covers loading the
 * screenshot, icon and video into app storage, handling taps on a bound view (app download, deep
 * link or landing page), and firing tracking URLs. parse records every ad in a static list under
 * its requestId, so the static download and install callbacks can later find the ad that started a
 * download. trackEvent copies an event's URL list, empties it so that event fires at most once per
 * ad, and hands the copy to sendTrackingUrls, which sends the URLs one at a time. Set the listener
 * and call bindView before clicks or reports, because getSizeParams returns null until a view is
 * bound.
 */
package com.ap.android.trunk.sdk.ad.api;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.ap.android.trunk.sdk.ad.APAD;
import com.ap.android.trunk.sdk.ad.activity.APADViewActivity;
import com.ap.android.trunk.sdk.ad.activity.APDialogActivity;
import com.ap.android.trunk.sdk.ad.service.DownloadService;
import com.ap.android.trunk.sdk.ad.utils.AdConfig;
import com.ap.android.trunk.sdk.ad.utils.FixSizeLinkedList;
import com.ap.android.trunk.sdk.ad.utils.MaterialLoader;
import com.ap.android.trunk.sdk.ad.utils.ToastUtils;
import com.ap.android.trunk.sdk.ad.utils.VolleyTrackRequest;
import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.ap.android.trunk.sdk.core.utils.VolleyListener;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自渲染广告对象
 */
public class APIAD implements Serializable {

    private static final String TAG = "APIAD";
    private static final boolean ENABLE_LOG = true;
    /**
     * Read from the required "code" key; isValid accepts only 200.
     */
    private int responseCode;   // 服务器响应码
    /**
     * Read with optInt, so it is 0 when "plat" is absent; startDownload treats 1 as needing a
     * request that resolves the real download link.
     */
    private int platform;
    /**
     * Stays null unless the response's "ads" array is non-empty; when set it holds exactly one
     * entry, built from the first array element, and every accessor below reads ads.get(0).
     */
    public List<AdsBean> ads;
    private String rawJson; //原始json
    /**
     * Copied from the optional "adType" key and left null when missing; only the exact value
     * "video" makes isVideo true.
     */
    private String adType;

    /**
     * Set by bindView; getSizeParams reads its width and height, and returns null until this is
     * set.
     */
    private View adView;  // 广告view
    // 点击事件结束的标志，避免广告被点击多次的问题
    boolean downloadStarted = false;//下载标志
    /**
     * Receives load, download, click and deep-link callbacks; assign it before loading images or
     * binding the view, since several click paths call it directly.
     */
    public APIADListener listener;  // 回调监听器
    /**
     * Each bitmap delivered by loadLargeImage or loadIconImage is appended here so that
     * releaseBitmaps can recycle them all in one pass.
     */
    public List<Bitmap> bitmaps = new ArrayList<>();   // 图片列表
    public Bitmap largeImage;
    public Bitmap iconImage;

    /**
     * parse fills this with the expected cache path for the video URL; downloadVideo overwrites it
     * with the path the downloader actually wrote on completion.
     */
    public String apkPath;
    /**
     * Copied from the response's requestId; it is handed to DownloadService and later matched in
     * trackDownloadComplete and trackInstallComplete.
     */
    public String requestId;
    /**
     * Passed to the landing page activity and used as the lookup key for the video style in
     * canAutoPlayVideo.
     */
    String landingPageId;
    /**
     * Static, so it is shared by all ads: it is set from the resolved download response on
     * platform 1 and by the static track methods, and replaces __CLICK_ID__ in the tracking URLs
     * of any ad.
     */
    static String clickId;

    /**
     * Gets one entry for each parse that gets as far as reading requestId; trackInstallComplete
     * removes the entries it matches.
     */
    private static FixSizeLinkedList<ApiAdBean> apiAdBeans = new FixSizeLinkedList<>();
    /**
     * Shared by all ads and set through setDeepLinkTip; when non-empty, a deep-link click first
     * shows a confirm dialog with this text, and the text is also passed to the landing page
     * activity.
     */
    private static String deepLinkTip = "";
    /**
     * Holds the paused flag used when filling video tracking macros: VIDEO_PAUSE sets it, and the
     * "complete" macro pass clears it.
     */
    private PlaybackState playbackState = new PlaybackState();
    /**
     * When true, replaceMacros puts scene 1 into video tracking URLs, whatever the autoplay
     * setting.
     */
    public boolean fullScreen = false;//全屏视频标志

    private void setLandingPageId(String landingPageId) {
        this.landingPageId = landingPageId;
    }

    /**
     * Private, so instances come only from parse.
     */
    private APIAD() {
    }

    /**
     * 视频广告检测
     */
    public final boolean isVideo() {
        // A null adType, from a response without the key, counts as not video.
        if (adType != null) {
            if (adType.equals("video")) {
                return true;
            }
        }
        return false;
    }


    /**
     * Hands out the live static list itself, so callers that change it change the registry the
     * track methods search.
     */
    public static List<ApiAdBean> getApiAdBeans() {
        return apiAdBeans;
    }



    /**
     * Returns null if the text is not JSON or lacks a required key (code, requestId, ads,
     * landingPage, pubContent, eventTracking). Optional keys are read in their own try blocks, so
     * a missing one is only logged and leaves its field at the default. An empty "ads" array still
     * yields an ad, but with ads null.
     */
    public static APIAD parse(Context context, String json) {
        APIAD ad = new APIAD();
        ad.rawJson = json;
        try {
            JSONObject jo = new JSONObject(json);
            // getInt throws when "code" is missing or not numeric, which sends control to the
            // outer catch and makes parse return null.
            ad.responseCode = jo.getInt("code");
            ad.platform = jo.optInt("plat");
            ApiAdBean apiAdBean = new ApiAdBean();
            apiAdBean.apiAd = ad;
            // The same requestId goes on the ad and on its registry entry, so the static track
            // methods can reach this ad through the entry.
            apiAdBean.requestId = ad.requestId = jo.getString("requestId");
            // The entry is registered before "ads" is read, so a response that fails later in
            // parsing still leaves an entry in the static list, even though parse returns null.
            apiAdBeans.add(apiAdBean);
            JSONArray ja = jo.getJSONArray("ads");
            // An empty array skips all entry parsing and returns an ad whose ads field is null,
            // which isValid rejects.
            if (ja.length() > 0) {
                ad.ads = new ArrayList<>();
                AdsBean adB = new AdsBean();
                // Only the first element is read; any further ads in the array are ignored.
                JSONObject adJo = ja.getJSONObject(0);
                String landingPage = adJo.getString("landingPage");
                String pubContent = adJo.getString("pubContent");
                adB.landingPage = landingPage;
                adB.pubContent = pubContent;

                // Each optional key gets its own try, so one missing key is logged and does not
                // abort the rest of the parse.
                try {
                    ad.adType = adJo.getString("adType");
                } catch (Exception e) {
                    LogUtils.w("APIAD", "", e);
                }

                try {
                    adB.isApp = adJo.getBoolean("isApp");
                } catch (Exception e) {
                    LogUtils.w("APIAD", "", e);
                }

                try {
                    adB.isCpt = adJo.getBoolean("isCpt");
                } catch (Exception e) {
                    LogUtils.w("APIAD", "", e);
                }


                try {
                    adB.conversionLink = adJo.getString("conversionLink");
                } catch (Exception e) {
                    LogUtils.w("APIAD", "", e);
                }
                try {
                    adB.deepLink = adJo.getString("deepLink");
                } catch (Exception e) {
                    LogUtils.w("APIAD", "", e);
                }

                // optString yields an empty string rather than throwing when lp_id is absent.
                adB.lpId = adJo.optString("lp_id");

                // eventTracking is required: getJSONObject throws when it is missing, and parse
                // then returns null for the whole response.
                JSONObject eventJo = adJo.getJSONObject("eventTracking");
                AdsBean.EventTrackingBean eventBean = new AdsBean.EventTrackingBean();
                // 点击
                try {
                    // Each event is an object keyed by a numeric string that holds a "urls" array;
                    // key "8" fills the click list, and a missing key leaves that list null.
                    JSONObject joClick = eventJo.getJSONObject("8");
                    AdsBean.EventTrackingBean.TrackingUrlsBean clickBean = new AdsBean.EventTrackingBean.TrackingUrlsBean();
                    clickBean.urls = new ArrayList<>();
                    JSONArray jaClickUrls = joClick.getJSONArray("urls");
                    for (int i = 0; i < jaClickUrls.length(); i++) {
                        clickBean.urls.add(jaClickUrls.getString(i));
                    }
                    eventBean.click = clickBean;
                } catch (Exception e) {
                    LogUtils.w("APIAD", "", e);
                }
                // 展示
                try {
                    // Key "18" fills the show list, which both SHOW and VIDEO_ENDCARD read.
                    JSONObject joShow = eventJo.getJSONObject("18");
                    AdsBean.EventTrackingBean.TrackingUrlsBean showBean = new AdsBean.EventTrackingBean.TrackingUrlsBean();
                    showBean.urls = new ArrayList<>();
                    JSONArray jaShowUrls = joShow.getJSONArray("urls");
                    for (int i = 0; i < jaShowUrls.length(); i++) {
                        showBean.urls.add(jaShowUrls.getString(i));
                    }
                    eventBean.show = showBean;
                } catch (Exception e) {
                    LogUtils.w("APIAD", "", e);
                }
                // 填充
                try {
                    // Key "120" fills the fill list, sent once by the FILL event.
                    JSONObject joFill = eventJo.getJSONObject("120");
                    AdsBean.EventTrackingBean.TrackingUrlsBean fillBean = new AdsBean.EventTrackingBean.TrackingUrlsBean();
                    fillBean.urls = new ArrayList<>();
                    JSONArray jaFillUrls = joFill.getJSONArray("urls");
                    for (int i = 0; i < jaFillUrls.length(); i++) {
                        fillBean.urls.add(jaFillUrls.getString(i));
                    }
                    eventBean.fill = fillBean;
                } catch (Exception e) {
                    LogUtils.w("APIAD", "", e);
                }
                // 视频相关
                try {
                    // Key "28" holds bare arrays keyed by numbers rather than a "urls" object: "0"
                    // is video show, "-1" skip, "-2" pause, "-3" resume and "100" complete, while
                    // keys 1 to 99 are progress points.
                    JSONObject joVideo = eventJo.getJSONObject("28");
                    // 视频展示
                    try {
                        JSONObject joVideoShow = joVideo;
                        AdsBean.EventTrackingBean.TrackingUrlsBean showBean = new AdsBean.EventTrackingBean.TrackingUrlsBean();
                        showBean.urls = new ArrayList<>();
                        JSONArray jaShowUrls = joVideoShow.getJSONArray("0");
                        for (int i = 0; i < jaShowUrls.length(); i++) {
                            showBean.urls.add(jaShowUrls.getString(i));
                        }
                        eventBean.videoShow = showBean;
                    } catch (Exception e) {
                        LogUtils.w("APIAD", "", e);
                    }
                    // 视频跳过
                    try {
                        JSONObject joVideoSkip = joVideo;
                        AdsBean.EventTrackingBean.TrackingUrlsBean showBean = new AdsBean.EventTrackingBean.TrackingUrlsBean();
                        showBean.urls = new ArrayList<>();
                        JSONArray jaShowUrls = joVideoSkip.getJSONArray("-1");
                        for (int i = 0; i < jaShowUrls.length(); i++) {
                            showBean.urls.add(jaShowUrls.getString(i));
                        }
                        eventBean.videoSkip = showBean;

                    } catch (Exception e) {
                        LogUtils.w("APIAD", "", e);
                    }
                    // 视频暂停
                    try {
                        JSONObject joVideoPause = joVideo;
                        AdsBean.EventTrackingBean.TrackingUrlsBean showBean = new AdsBean.EventTrackingBean.TrackingUrlsBean();
                        showBean.urls = new ArrayList<>();
                        JSONArray jaShowUrls = joVideoPause.getJSONArray("-2");
                        for (int i = 0; i < jaShowUrls.length(); i++) {
                            showBean.urls.add(jaShowUrls.getString(i));
                        }
                        eventBean.videoPause = showBean;

                    } catch (Exception e) {
                        LogUtils.w("APIAD", "", e);
                    }
                    // 视频播放
                    try {
                        JSONObject joVideoResume = joVideo;
                        AdsBean.EventTrackingBean.TrackingUrlsBean showBean = new AdsBean.EventTrackingBean.TrackingUrlsBean();
                        showBean.urls = new ArrayList<>();
                        JSONArray jaShowUrls = joVideoResume.getJSONArray("-3");
                        for (int i = 0; i < jaShowUrls.length(); i++) {
                            showBean.urls.add(jaShowUrls.getString(i));
                        }
                        eventBean.videoResume = showBean;
                    } catch (Exception e) {
                        LogUtils.w("APIAD", "", e);
                    }
                    // 视频完成
                    try {
                        JSONObject joVideoComplete = joVideo;
                        AdsBean.EventTrackingBean.TrackingUrlsBean showBean = new AdsBean.EventTrackingBean.TrackingUrlsBean();
                        showBean.urls = new ArrayList<>();
                        JSONArray jaShowUrls = joVideoComplete.getJSONArray("100");
                        for (int i = 0; i < jaShowUrls.length(); i++) {
                            showBean.urls.add(jaShowUrls.getString(i));
                        }
                        eventBean.videoComplete = showBean;
                    } catch (Exception e) {
                        LogUtils.w("APIAD", "", e);
                    }

                    // Every key of the video object is parsed as an integer and only 1 to 99 are
                    // kept. For keys "0","25","50","100","-1", the map gets 25 and 50. A
                    // non-numeric key throws, so the outer catch leaves progressTracks null,
                    // though the video lists above are already set.
                    HashMap<Integer, Object> progressTracks = new HashMap<>();
                    Iterator<String> keys = joVideo.keys();
                    while (keys.hasNext()) {
                        String next = keys.next();
                        int aInt = Integer.parseInt(String.valueOf(next));
                        if (aInt > 0 && aInt < 100) {
                            // The raw JSONArray is stored as the value; sendProgressUrls casts it
                            // back and reads the strings out.
                            progressTracks.put(aInt, joVideo.getJSONArray(String.valueOf(aInt)));
                        }
                    }
                    eventBean.progressTracks = progressTracks;

                } catch (Exception e) {
                    LogUtils.w("APIAD", "", e);
                }

                // 下载开始
                try {
                    // Key "38" fills the download-start list, sent by reportDownloadStart.
                    JSONObject joDownloadStart = eventJo.getJSONObject("38");
                    AdsBean.EventTrackingBean.TrackingUrlsBean showBean = new AdsBean.EventTrackingBean.TrackingUrlsBean();
                    showBean.urls = new ArrayList<>();
                    JSONArray jaShowUrls = joDownloadStart.getJSONArray("urls");
                    for (int i = 0; i < jaShowUrls.length(); i++) {
                        showBean.urls.add(jaShowUrls.getString(i));
                    }
                    eventBean.downloadStart = showBean;

                } catch (Exception e) {
                    LogUtils.w("APIAD", "", e);
                }
                // 下载完成
                try {
                    // Key "58" fills the download-complete list, sent from trackDownloadComplete.
                    JSONObject joDownloadStart = eventJo.getJSONObject("58");
                    AdsBean.EventTrackingBean.TrackingUrlsBean showBean = new AdsBean.EventTrackingBean.TrackingUrlsBean();
                    showBean.urls = new ArrayList<>();
                    JSONArray jaShowUrls = joDownloadStart.getJSONArray("urls");
                    for (int i = 0; i < jaShowUrls.length(); i++) {
                        showBean.urls.add(jaShowUrls.getString(i));
                    }
                    eventBean.downloadComplete = showBean;

                } catch (Exception e) {
                    LogUtils.w("APIAD", "", e);
                }
                // 安装完成
                try {
                    // Key "68" fills the install-complete list, sent from trackInstallComplete.
                    JSONObject joDownloadStart = eventJo.getJSONObject("68");
                    AdsBean.EventTrackingBean.TrackingUrlsBean showBean = new AdsBean.EventTrackingBean.TrackingUrlsBean();
                    showBean.urls = new ArrayList<>();
                    JSONArray jaShowUrls = joDownloadStart.getJSONArray("urls");
                    for (int i = 0; i < jaShowUrls.length(); i++) {
                        showBean.urls.add(jaShowUrls.getString(i));
                    }
                    eventBean.installComplete = showBean;

                } catch (Exception e) {
                    LogUtils.w("APIAD", "", e);
                }
                // 关闭按钮
                try {
                    // Key "9" fills the close list, sent by reportClose.
                    JSONObject joDownloadStart = eventJo.getJSONObject("9");
                    AdsBean.EventTrackingBean.TrackingUrlsBean showBean = new AdsBean.EventTrackingBean.TrackingUrlsBean();
                    showBean.urls = new ArrayList<>();
                    JSONArray jaShowUrls = joDownloadStart.getJSONArray("urls");
                    for (int i = 0; i < jaShowUrls.length(); i++) {
                        showBean.urls.add(jaShowUrls.getString(i));
                    }
                    eventBean.close = showBean;

                } catch (Exception e) {
                    LogUtils.w("APIAD", "", e);
                }
                // 尾帧图片地址
                try {
                    adB.endCard = adJo.getString("endCard");
                } catch (Exception e) {
                    LogUtils.w("APIAD", "", e);
                }
                // 尾帧HTML
                try {
                    adB.endCardHtml = adJo.getString("endCardHtml");
                } catch (Exception e) {
                    LogUtils.w("APIAD", "", e);
                }

                // The tracking bean is attached even if every event key was missing, so trackEvent
                // can read its null fields without a null check on eventTracking itself.
                adB.eventTracking = eventBean;

                // The entry joins the list only after all its fields are read, so ads never holds
                // a partly built entry.
                ad.ads.add(adB);

                try {
                    // Wrapped on its own because getDownloadPath can fail, for example when there
                    // is no video URL or files directory, and that must not discard an otherwise
                    // parsed ad.
                    ad.apkPath = ad.getDownloadPath(context);
                } catch (Exception e) {
                    LogUtils.w("APIAD", "", e);
                }
            }
            return ad;
        } catch (Exception e) {
            LogUtils.w(TAG, "", e);
        }
        // Reached only when the outer try caught an exception, so callers must check for null
        // before using the result.
        return null;
    }

    private String getRawJson() {
        return rawJson;
    }

    private String getApkPath() {
        return apkPath;
    }

    private Bitmap getIconImage() {
        return iconImage;
    }

    private Bitmap getLargeImage() {
        return largeImage;
    }

    /**
     * A failure while recycling one bitmap is swallowed so the rest are still recycled, and the
     * list is cleared afterwards.
     */
    private void releaseBitmaps() {
        for (Bitmap bitmap : bitmaps) {
            try {
                if (bitmap != null) {
                    bitmap.recycle();
                }
            } catch (Exception e) {
            }
        }
        bitmaps.clear();
    }

    private boolean isApp() {
        // Throws if ads is null, so use it only on an ad that passed isValid.
        return ads.get(0).isApp;
    }

    private void setListener(APIADListener listener) {
        this.listener = listener;
    }

    /**
     * Loads the screenshot URL from the ad content. The loaded bitmap is stored and reported only
     * when a listener is set at callback time; otherwise it is dropped.
     */
    public final void loadLargeImage(final Context context) {
        Log.i(TAG, "renderLargeImage: ");
        MaterialLoader.loadImage(context, ads.get(0).getScreenshotUrl(), new MaterialLoader.BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                if (listener != null) {
                    bitmaps.add(bitmap);

                    largeImage = bitmap;

                    listener.onLargeImageLoaded(APIAD.this);
                }
            }

            @Override
            public void onError() {
                if (listener != null) {
                    listener.onLargeImageFailed();
                }
            }
        });
    }

    /**
     * Loads the icon URL. Unlike the large image, the bitmap is stored even with no listener; only
     * the callback depends on one.
     */
    public final void loadIconImage(Context context) {
        Log.i(TAG, "renderIconImage: ");
        MaterialLoader.loadImage(context, ads.get(0).getIconUrl(), new MaterialLoader.BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                bitmaps.add(bitmap);

                iconImage = bitmap;
                if (listener != null) {
                    listener.onIconLoaded(APIAD.this);
                }
            }

            @Override
            public void onError() {
                if (listener != null) {
                    listener.onIconFailed();
                }
            }
        });
    }

    /**
     * The file name comes from FileDownloader's generateFileName for the video URL, placed under
     * the appic_video directory. A null directory or URL makes this throw, which parse catches.
     */
    private String getDownloadPath(Context context) {
        String downloadUrl = ads.get(0).getVideoUrl();
        String fileName = FileDownloadUtils.generateFileName(downloadUrl);
        String downloadPath = getVideoCacheDir(context).getAbsolutePath() + "/" + fileName;
        return downloadPath;
    }

    /**
     * Only builds the path and does not create the directory; returns null when the app has no
     * files directory, which downloadVideo reports as a failed download.
     */
    public static File getVideoCacheDir(Context context) {
        File files = context.getFilesDir();
        if (files == null) {
            return null;
        }
        File targetFile = new File(files.getAbsolutePath() + "/appic_video/");
        return targetFile;
    }

    /**
     * Downloads the video URL into the cache directory; the true flag makes the given path a
     * directory, so the library chooses the file name. Completion updates apkPath and reports
     * success, while paused, error and warn all report onDownloadFailed.
     */
    public final void downloadVideo(final Context context) {
        String url = ads.get(0).getVideoUrl();
        Log.i(TAG, "renderVideoMaterial: " + url);
        File file = getVideoCacheDir(context);
        if (file == null) {
            if (listener != null) {
                listener.onDownloadFailed();
            }
            return;
        }

        // setup runs before each download so getImpl has a context to work with.
        FileDownloader.setup(context);
        FileDownloader.getImpl().create(url)
                .setPath(file.getAbsolutePath(), true)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(final BaseDownloadTask task, final int soFarBytes, final int totalBytes) {

                    }

                    @Override
                    protected void progress(final BaseDownloadTask task, final int soFarBytes, final int totalBytes) {

                    }

                    @Override
                    protected void completed(final BaseDownloadTask task) {
                        // apkPath is updated only when a listener exists, so with no listener a
                        // finished download is not recorded.
                        if (listener != null) {
                            // the file name FileDownloader chose (from the response or the URL)
                            apkPath = task.getTargetFilePath();
                            listener.onDownloadComplete(APIAD.this);
                        }
                    }

                    @Override
                    protected void paused(final BaseDownloadTask task, final int soFarBytes, final int totalBytes) {
                        notifyFailed();
                    }

                    @Override
                    protected void error(final BaseDownloadTask task, final Throwable e) {
                        notifyFailed();
                    }

                    @Override
                    protected void warn(final BaseDownloadTask task) {
                        notifyFailed();
                    }

                    private void notifyFailed() {
                        if (listener != null) {
                            listener.onDownloadFailed();
                        }
                    }

                }).start();
    }

    /**
     * Returns the download label for app ads and the details label for other ads; an exception,
     * such as ads being null, falls back to the download label.
     */
    public final String getButtonText() {
        try {
            if (ads.get(0).isApp) {
                return "下载";
            } else {
                return "查看详情";
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "", e);
            return "下载";
        }
    }

    public final boolean isValid() {
        // Needs code 200, one entry, and icon and screenshot URLs in the decoded content; a video
        // ad also needs a video URL. A code-200 image ad with both URLs passes even if it has no
        // video key. Each check decodes pubContent again.
        if (responseCode == 200 && ads != null && ads.size() > 0 && ads.get(0).getIconUrl() != null && ads.get(0).getScreenshotUrl() != null && (!isVideo() || isVideo() && ads.get(0).getVideoUrl() != null)) {
            return true;
        }
        return false;
    }


    private static boolean shouldShowDeepLinkTip() {
        try {
            // True only for a non-null, non-empty tip, so an empty string turns the deep-link
            // dialog off.
            if (deepLinkTip == null) {
                return false;
            }
            if (deepLinkTip.length() <= 0) {
                return false;
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "isDeplinkShowTips exception", e);
            return false;
        }
        return true;
    }

    public static void setDeepLinkTip(String tips) {
        deepLinkTip = tips;
    }


    /**
     * adView supplies the container size for reports, and touchView gets the tap handling. onTouch
     * returns true on every path, so all touch events on touchView are consumed.
     */
    public final void bindView(final View adView, final View touchView) {
        this.adView = adView;
        touchView.setOnTouchListener(new View.OnTouchListener() {
            // The down position is kept in the listener's fields between events so the UP event
            // can report both points.
            int downX = 0;
            int downY = 0;
            int upX;
            int upY;

            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                // Only DOWN and UP are handled; move and cancel events fall through and are
                // consumed without effect.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = (int) event.getX();
                        downY = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        upX = (int) event.getX();
                        upY = (int) event.getY();
                        if (listener != null) {
                            listener.onAdClicked();  // 回调广告被点击了
                        }

                        // 上传事件
                        SizeParams sizeParams = new SizeParams(touchView.getWidth(), touchView.getHeight(), upX, upY, downX, downY);
                        // Click URLs are emptied after the first send, so later taps still run the
                        // click handling below but do not re-send click tracking.
                        trackEvent(API_TRACK_EVENT.CLICK, sizeParams);

                        // 替换点击链接中的宏
                        String url = ads.get(0).replaceMacros(sizeParams);
                        // The URL has had the size and touch macros of this tap substituted by
                        // replaceMacros on the entry.
                        LogUtils.i(TAG, "api ad view clicked，landingPage:" + url);

                        if (ads.get(0).isApp) {
                            // downloadStarted is set when startDownload begins (or, for platform
                            // 1, when the link request starts), so later taps only show the
                            // in-progress toast.
                            if (downloadStarted) {
                                LogUtils.i(TAG, "api ad type is download type and download event has been triggered before, no further click handled, ignore.");
                                try {
                                    Toast.makeText(APCore.getContext(), "下载中，请稍候，下载完成后会提示您安装", Toast.LENGTH_LONG).show();
                                } catch (Exception e) {
                                }
                                return true;
                            } else {
                                // Off Wi-Fi, unless APAD allows direct mobile downloads, the user
                                // must confirm first; break leaves the switch, and the download
                                // starts only from onConfirm.
                                if (!CoreUtils.isWIFI(APCore.getContext()) && !APAD.isMobileNetworkDirectlyDownload()) {
                                    APDialogActivity.showConfirm("是否确认下载此应用", new APDialogActivity.DialogListener() {
                                        @Override
                                        public void onCancel() {
                                            listener.onDownloadConfirmCancelled();
                                        }

                                        @Override
                                        public void onConfirm() {
                                            // The macro-filled landing page URL is what gets
                                            // downloaded, or on platform 1 requested to resolve
                                            // the real link.
                                            startDownload(url);
                                        }
                                    });
                                    break;
                                } else {
                                    startDownload(url);
                                }
                            }

                        } else {
                            // 减少无效点击的情况下，预判deeplink，如打开成功，打开，打开失败，打开网页
                            LogUtils.i(TAG, "api ad type is landingPage, open in browser.");

                            // A non-empty deep link is tried first, and the landing page is the
                            // fallback when no app handles it or when handling fails.
                            if (ads.get(0).deepLink != null && !ads.get(0).deepLink.equals("")) {
                                LogUtils.i(TAG, "deepLink类型，尝试打开应用...");
                                try {
                                    // The URI is parsed into an Intent; clearing the component and
                                    // selector leaves resolution to the intent's action and data,
                                    // and adding the browsable category limits it to activities
                                    // that accept browsable links.
                                    final Intent i = Intent.parseUri(ads.get(0).deepLink, 0);
                                    i.addCategory(Intent.CATEGORY_BROWSABLE);
                                    i.setComponent(null);
                                    i.setSelector(null);
                                    // A null resolveActivity means no installed app can handle the
                                    // link, so the landing page opens instead.
                                    if (i.resolveActivity(APCore.getContext().getPackageManager()) != null) {
                                        LogUtils.i(TAG, "deepLink对应的应用有安装，提示用户将做跳转...");
                                        // With a tip set, the jump waits for the user's choice in
                                        // a dialog; cancelling reports both cancelled and
                                        // dismissed callbacks.
                                        if (shouldShowDeepLinkTip()) {
                                            listener.onDeepLinkPrompted();

                                            LogUtils.i(TAG, "需要提示是否跳转deeplink");

                                            APDialogActivity.showConfirm(deepLinkTip, new APDialogActivity.DialogListener() {
                                                @Override
                                                public void onCancel() {
                                                    LogUtils.i(TAG, "取消跳转...");
                                                    listener.onDeepLinkCancelled();

                                                    listener.onDeepLinkDismissed();
                                                }

                                                @Override
                                                public void onConfirm() {
                                                    LogUtils.i(TAG, "开始进行跳转");
                                                    try {
                                                        listener.onDeepLinkStarted();

                                                        // The context comes from APCore and may not be an
                                                        // Activity; starting an activity from a non-Activity
                                                        // context requires FLAG_ACTIVITY_NEW_TASK.
                                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        APCore.getContext().startActivity(i);
                                                    } catch (Exception e) {
                                                        LogUtils.w(TAG, "", e);
                                                    }
                                                }
                                            });
                                            break;
                                        } else {
                                            LogUtils.i(TAG, "不需要提示，直接进行deeplink跳转");
                                            try {
                                                listener.onDeepLinkStarted();

                                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                APCore.getContext().startActivity(i);
                                            } catch (Exception e) {
                                                LogUtils.w(TAG, "", e);
                                            }
                                        }
                                    } else {
                                        LogUtils.i(TAG, "deepLink对应的应用未安装，打开landingPage");
                                        openLandingPage(url, ads.get(0).getTitle());
                                    }
                                } catch (Exception e) {
                                    // A bad URI or any other exception while preparing the deep
                                    // link falls back to the landing page, so the tap still leads
                                    // somewhere.
                                    LogUtils.i(TAG, "deepLink打开处理过程中发生异常，打开landingPage...");
                                    openLandingPage(url, ads.get(0).getTitle());
                                }
                            } else {
                                LogUtils.i(TAG, "非deepLink类型，直接打开浏览器");
                                openLandingPage(url, ads.get(0).getTitle());
                            }
                        }
                        break;
                }
                return true;
            }

            private void openLandingPage(String url, String title) {
                // Opens the in-app web activity, passing the deep-link tip, lp_id and listener
                // along so it can handle links and callbacks itself.
                APADViewActivity.start(APCore.getContext(), url, title, landingPageId, deepLinkTip, ads.get(0).lpId,listener);
            }
        });
    }

    /**
     * On platform 1 the URL is requested first, and the JSON reply gives the real link and a click
     * id; on other platforms the URL goes straight to DownloadService. The platform-1 branch
     * returns early and shows its toast and callback only on success.
     */
    private void startDownload(String url) {
        LogUtils.i(TAG, "api ad type is download type, start download.");
        LogUtils.i(TAG, "api ad plat type :" + platform);
        if (platform == 1) {
            String clickUrl = url;
            CoreUtils.volley(APCore.getContext(), new VolleyTrackRequest(clickUrl, new VolleyListener() {
                @Override
                public void before() {
                    // The flag is set as soon as the request begins so repeat taps during the
                    // loading dialog are ignored; notifyNoDownloadLink clears it again.
                    APDialogActivity.showLoading("获取下载地址中...");
                    //在此点击时标记防重复安装
                    downloadStarted = true;
                }

                @Override
                public void after() {
                    try {
                        APDialogActivity.dismissLoading();
                    } catch (Exception e) {
                        LogUtils.w(TAG, "", e);
                    }
                }

                @Override
                public void success(Object response) {
                    String json = (String) response;
                    try {
                        DownloadBean downloadBean = DownloadBean.parse(json);
                        // Only retCode 0 with a parsed bean counts as success; any other result
                        // shows the no-link toast.
                        if (downloadBean != null && downloadBean.retCode == 0) {
                            String downloadUrl = downloadBean.data.dstlink;
                            // The click id overwrites the static clickId shared by all ads; it is
                            // later substituted for __CLICK_ID__ and passed with conversions.
                            clickId = downloadBean.data.clickid;
                            LogUtils.i(TAG, "downloadUrl:" + downloadUrl);

                            //start download service
                            try {
                                DownloadService.startDownload(APCore.getContext(), downloadUrl, clickId, ads.get(0).conversionLink, requestId);
                            } catch (Exception ignored) {
                                LogUtils.w(TAG, "", ignored);
                            }
                            // Download-start tracking and conversion are sent only after a link
                            // was found, whether or not DownloadService itself started.
                            reportDownloadStart();
                            ToastUtils.showToast(APCore.getContext(), "已进入下载");
                            downloadStarted = true;
                            listener.onDownloadStarted();
                        } else {
                            notifyNoDownloadLink();
                        }

                    } catch (Exception e) {
                        LogUtils.w(TAG, "", e);
                        notifyNoDownloadLink();
                    }
                }

                @Override
                public void error(String msg) {
                    notifyNoDownloadLink();
                }

                private void notifyNoDownloadLink() {
                    // Clearing the flag lets the user tap again to retry after a failed lookup.
                    downloadStarted = false;
                    Toast.makeText(APCore.getContext(), "未获取到下载链接", Toast.LENGTH_SHORT).show();
                    try {
                        APDialogActivity.dismissLoading();
                    } catch (Exception e) {
                        LogUtils.w(TAG, "", e);
                    }
                }

                @Override
                public void cancel() {
                }
            }));
            return;
        } else {
            try {
                // Other platforms have no click id, so an empty one is passed along with the
                // conversion link and requestId.
                DownloadService.startDownload(APCore.getContext(), url, "", ads.get(0).conversionLink, requestId);
                // The flag and start tracking are set only if startDownload did not throw; the
                // toast and onDownloadStarted below run either way.
                downloadStarted = true;
                reportDownloadStart();
            } catch (Exception ignored) {
                LogUtils.w(TAG, "", ignored);
            }

        }
        ToastUtils.showToast(APCore.getContext(), "已进入下载");
        listener.onDownloadStarted();
    }

    private List<AdsBean> getAds() {
        return ads;
    }

    /**
     * Links a requestId to the ad it came from, so the static track methods can find the ad for a
     * finished download or install.
     */
    public static final class ApiAdBean {
        APIAD apiAd;
        public String requestId;

        private static APIAD setApiAd(ApiAdBean apiAdBean, APIAD apiAd) {
            apiAdBean.apiAd = apiAd;
            return apiAd;
        }

        private static String setRequestId(ApiAdBean apiAdBean, String requestID) {
            apiAdBean.requestId = requestID;
            return requestID;
        }

        @Override
        public final String toString() {
            return "ApiAdBean{" +
                    "requestID='" + requestId + '\'' +
                    ", apiAd=" + apiAd +
                    '}';
        }

        private String getRequestId() {
            return requestId;
        }

        private APIAD getApiAd() {
            return apiAd;
        }
    }

    /**
     * 上报API广告事件
     */
    public final void trackEvent(API_TRACK_EVENT event, SizeParams sizeParams) {
        LogUtils.v(TAG, "track send :" + event.name() + ",sizeParams:" + sizeParams);
        try {
            // Each event's URLs are copied into this local list and the source list is emptied, so
            // an event sends at most once per ad; the copy can then be consumed by
            // sendTrackingUrls.
            List<String> urls = new LinkedList<>();
            switch (event) {
                case FILL:
                    if (ads.get(0).eventTracking.fill != null) {
                        urls.addAll(ads.get(0).eventTracking.fill.urls);
                        ads.get(0).eventTracking.fill.clearUrls();
                    }
                    break;
                case SHOW:
                    if (ads.get(0).eventTracking.show != null) {
                        urls.addAll(ads.get(0).eventTracking.show.urls);
                        ads.get(0).eventTracking.show.clearUrls();
                    }
                    // Video ads also send the video-show URLs on SHOW, after filling playback
                    // macros with type "show".
                    if (isVideo() && ads.get(0).eventTracking.videoShow != null) {
                        urls.addAll(replaceMacros(ads.get(0).eventTracking.videoShow.urls, "show", playbackState));
                        ads.get(0).eventTracking.videoShow.clearUrls();
                    }
                    break;
                case CLICK:
                    if (ads.get(0).eventTracking.click != null) {
                        urls.addAll(ads.get(0).eventTracking.click.urls);
                        ads.get(0).eventTracking.click.clearUrls();
                    }
                    break;
                case VIDEO_SKIP:
                    if (ads.get(0).eventTracking.videoSkip != null) {
                        urls.addAll(replaceMacros(ads.get(0).eventTracking.videoSkip.urls, "skip", playbackState));
                        ads.get(0).eventTracking.videoSkip.clearUrls();
                    }
                    // Skipping also fires VIDEO_ENDCARD, which sends its URLs through its own call
                    // before the skip URLs here are sent.
                    trackEvent(API_TRACK_EVENT.VIDEO_ENDCARD, sizeParams);
                    break;
                case VIDEO_COMPLETE:
                    if (ads.get(0).eventTracking.videoComplete != null) {
                        urls.addAll(replaceMacros(ads.get(0).eventTracking.videoComplete.urls, "complete", playbackState));
                        ads.get(0).eventTracking.videoComplete.clearUrls();
                    }
                    // Completion also triggers VIDEO_ENDCARD, after the complete URLs are built,
                    // which clears the paused flag.
                    trackEvent(API_TRACK_EVENT.VIDEO_ENDCARD, sizeParams);
                    break;
                case VIDEO_ENDCARD:
                    // The end card reuses the show list, so it sends only if SHOW has not already
                    // emptied it.
                    if (ads.get(0).eventTracking.show != null) {
                        urls.addAll(ads.get(0).eventTracking.show.urls);
                        ads.get(0).eventTracking.show.clearUrls();
                    }
                    break;
                case DOWNLOAD_START:
                    if (ads.get(0).eventTracking.downloadStart != null) {
                        urls.addAll(ads.get(0).eventTracking.downloadStart.urls);
                        ads.get(0).eventTracking.downloadStart.clearUrls();
                    }

                    break;
                case DOWNLOAD_COMPLETE:
                    if (ads.get(0).eventTracking.downloadComplete != null) {
                        urls.addAll(ads.get(0).eventTracking.downloadComplete.urls);
                        ads.get(0).eventTracking.downloadComplete.clearUrls();
                    }

                    break;
                case INSTALL_COMPLETE:
                    if (ads.get(0).eventTracking.installComplete != null) {
                        urls.addAll(ads.get(0).eventTracking.installComplete.urls);
                        ads.get(0).eventTracking.installComplete.clearUrls();
                    }
                    break;
                case CLOSE:
                    if (ads.get(0).eventTracking.close != null) {
                        urls.addAll(ads.get(0).eventTracking.close.urls);
                        ads.get(0).eventTracking.close.clearUrls();
                    }
                    break;



                case VIDEO_PAUSE:
                    if (ads.get(0).eventTracking.videoPause != null) {
                        urls.addAll(replaceMacros(ads.get(0).eventTracking.videoPause.urls, "pause", playbackState));
                        ads.get(0).eventTracking.videoPause.clearUrls();
                    }
                    // The flag is set after the pause URLs are built, so the first pause gets
                    // _PLAY_FIRST_FRAME_ 1 and later pauses get 0.
                    playbackState.paused = true;
                    break;
                // Resuming leaves the paused flag set; only a "complete" macro pass clears it.
                case VIDEO_RESUME:
                    if (ads.get(0).eventTracking.videoResume != null) {
                        urls.addAll(replaceMacros(ads.get(0).eventTracking.videoResume.urls, "resume", playbackState));
                        ads.get(0).eventTracking.videoResume.clearUrls();
                    }

                    break;
                default:
                    break;
            }

            // Nothing is sent when the event had no URLs or they were already used.
            if(urls.size() > 0) {
                sendTrackingUrls(urls, sizeParams);
            }
        } catch (Exception e) {
            // Errors such as a null ads list are logged and the event is dropped.
            LogUtils.w(TAG, "", e);
        }
    }

    private void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    /**
     * Inner class tied to its ad; the paused flag outlives single events so later video reports
     * can tell whether the video was ever paused.
     */
    final class PlaybackState {
        public boolean paused;

        private void resetPaused() {
            paused = false;
        }
    }

    /**
     * _SCENE_ is 1 full screen, otherwise 2 when autoplay is allowed and 3 when not; _VIDEO_TIME_
     * is the duration, or -999. For "complete" with 15 s, unpaused, not full screen, autoplay:
     * BEGIN 0, FIRST_FRAME 1, END 15, LAST_FRAME 1, SCENE 2. Other types only get _VIDEO_TIME_.
     */
    private List<String> replaceMacros(List<String> urls, String type, PlaybackState state) {
        List<String> targetUrls = new ArrayList<>();
        int videoScene;
        if (fullScreen) {
            videoScene = 1;
        } else {
            // canAutoPlayVideo reloads config on every call, so the scene reflects the current
            // setting for the landing page id.
            videoScene = canAutoPlayVideo() ? 2 : 3;
        }
        for (int i = 0; i < urls.size(); i++) {
            // replaceAll treats the macro as a regular expression; these macro names contain no
            // special characters, so they match literally.
            String str = urls.get(i).replaceAll("_VIDEO_TIME_", String.valueOf(ads.get(0).getVideoDuration()));
            if (type.equals("show")) {
                str = str.replaceAll("_BEGIN_TIME_", String.valueOf(0))
                        .replaceAll("_END_TIME_", String.valueOf(-999))
                        .replaceAll("_PLAY_FIRST_FRAME_", String.valueOf(1))
                        .replaceAll("_PLAY_LAST_FRAME_", String.valueOf(0))
                        .replaceAll("_SCENE_", String.valueOf(videoScene));
            } else if (type.equals("pause")) {
                str = str.replaceAll("_BEGIN_TIME_", String.valueOf(0))
                        .replaceAll("_END_TIME_", String.valueOf(-999));
                // The first pause reports the first frame as played (1), and later pauses report 0
                // because the flag is already set.
                if (!state.paused) {
                    str = str.replaceAll("_PLAY_FIRST_FRAME_", String.valueOf(1));
                } else {
                    str = str.replaceAll("_PLAY_FIRST_FRAME_", String.valueOf(0));
                }
                str = str.replaceAll("_PLAY_LAST_FRAME_", String.valueOf(0)).replaceAll("_SCENE_", String.valueOf(videoScene));
            } else if (type.equals("resume")) {
                str = str.replaceAll("_BEGIN_TIME_", String.valueOf(-999))
                        .replaceAll("_END_TIME_", String.valueOf(-999))
                        .replaceAll("_PLAY_FIRST_FRAME_", String.valueOf(0))
                        .replaceAll("_PLAY_LAST_FRAME_", String.valueOf(0))
                        .replaceAll("_SCENE_", String.valueOf(videoScene));
            } else if (type.equals("25") || type.equals("50") || type.equals("75")) {
                // An unpaused run reports begin time 0 and the first frame played; after a pause,
                // the begin time becomes -999.
                if (!state.paused) {
                    str = str.replaceAll("_BEGIN_TIME_", String.valueOf(0))
                            .replaceAll("_PLAY_FIRST_FRAME_", String.valueOf(1));
                } else {
                    str = str.replaceAll("_BEGIN_TIME_", String.valueOf(-999))
                            .replaceAll("_PLAY_FIRST_FRAME_", String.valueOf(0));
                }
                str = str.replaceAll("_END_TIME_", String.valueOf(-999))
                        .replaceAll("_PLAY_LAST_FRAME_", String.valueOf(0))
                        .replaceAll("_SCENE_", String.valueOf(videoScene));
            } else if (type.equals("skip")) {
                str = str.replaceAll("_BEGIN_TIME_", String.valueOf(0))
                        .replaceAll("_PLAY_FIRST_FRAME_", String.valueOf(1))
                        .replaceAll("_END_TIME_", String.valueOf(-999))
                        .replaceAll("_PLAY_LAST_FRAME_", String.valueOf(0))
                        .replaceAll("_SCENE_", String.valueOf(videoScene));
            } else if (type.equals("complete")) {
                if (!state.paused) {
                    str = str.replaceAll("_BEGIN_TIME_", String.valueOf(0))
                            .replaceAll("_PLAY_FIRST_FRAME_", String.valueOf(1));
                } else {
                    str = str.replaceAll("_BEGIN_TIME_", String.valueOf(-999))
                            .replaceAll("_PLAY_FIRST_FRAME_", String.valueOf(0));
                }
                str = str.replaceAll("_END_TIME_", String.valueOf(ads.get(0).getVideoDuration()))
                        .replaceAll("_PLAY_LAST_FRAME_", String.valueOf(1))
                        .replaceAll("_SCENE_", String.valueOf(videoScene));
            }
            targetUrls.add(str);
        }
        // Clearing after the loop makes every complete URL see the paused value from before this
        // call, and the next playback starts unpaused.
        if (type.equals("complete")) {
            state.paused = false;
        }
        return targetUrls;
    }

    /**
     * Loads the ad config and reports autoplay when the native video style for this landing page
     * id is 0.
     */
    private boolean canAutoPlayVideo() {
        AdConfig.load(APCore.getContext());
        return AdConfig.getNativeVideoUnderwayStyle(landingPageId) == 0;
    }



    private void sendTrackingUrls(List<String> urls, SizeParams sizeParams) {
        // Null or empty input ends the chain; this is also how the recursion stops after the last
        // URL.
        if (urls == null || urls.size() == 0) {
            return;
        }

        // Only the head URL is filled and sent now; the rest wait for this request's after
        // callback.
        String trackUrl = urls.get(0);

        // 替换时间戳
        String newUrl = trackUrl.replaceAll("\\$TS", "" + System.currentTimeMillis());

        // 替换通用宏
        if (sizeParams != null) {
            // Size and touch macros are filled only when size data is given; for values from
            // getSizeParams the four touch coordinates become -999.
            newUrl = newUrl
                    .replaceAll("__WIDTH__", String.valueOf(sizeParams.containerWidth))
                    .replaceAll("__HEIGHT__", String.valueOf(sizeParams.containerHeight))
                    .replaceAll("__DOWN_X__", String.valueOf(sizeParams.downX))
                    .replaceAll("__DOWN_Y__", String.valueOf(sizeParams.downY))
                    .replaceAll("__UP_X__", String.valueOf(sizeParams.upX))
                    .replaceAll("__UP_Y__", String.valueOf(sizeParams.upY));
        }

        // Uses the shared static click id, so a click id from any ad's download lands in this ad's
        // URLs too.
        if (clickId != null) {
            newUrl = newUrl.replaceAll("__CLICK_ID__", clickId);
        }

        LogUtils.v(TAG, "doRealTrackStuff(): Url = " + newUrl);

        // The list is shared with the callback and changed by it, so callers must pass a list they
        // own; trackEvent and sendProgressUrls pass new lists.
        final List<String> fUrls = urls;
        final SizeParams fSizeParams = sizeParams;
        CoreUtils.volley(APCore.getContext(), new VolleyTrackRequest(newUrl, new VolleyListener() {
            @Override
            public void before() {
            }

            @Override
            public void after() {
                // The head is removed and the rest sent from after, since success and error do
                // nothing, so three URLs go out as three requests in order.
                fUrls.remove(0);
                sendTrackingUrls(fUrls, fSizeParams);
            }

            @Override
            public void success(Object response) {
            }

            @Override
            public void error(String msg) {
            }

            @Override
            public void cancel() {
            }
        }));
    }

    /**
     * 上报广告展示事件
     */
    public final void reportShow() {
        LogUtils.i(TAG, "api ad show...");
        // Show tracking carries the bound view's size with touch coordinates of -999.
        trackEvent(API_TRACK_EVENT.SHOW, getSizeParams());
    }

    /**
     * Returns null before bindView. For a bound 720x1280 view it returns width 720, height 1280
     * and -999 for all four touch coordinates.
     */
    public final SizeParams getSizeParams() {
        if (adView == null) {
            return null;
        }
        SizeParams sizeParams = new SizeParams(adView.getWidth(), adView.getHeight(), -999, -999, -999, -999);
        return sizeParams;
    }

    private List<Bitmap> getBitmaps() {
        return bitmaps;
    }

    private void reportVideoSkip() {
        // The skip report also sends the end-card URLs through trackEvent.
        trackEvent(API_TRACK_EVENT.VIDEO_SKIP, getSizeParams());
    }

    public final void reportVideoComplete() {
        // The complete report also sends the end-card URLs and clears the paused flag.
        trackEvent(API_TRACK_EVENT.VIDEO_COMPLETE, getSizeParams());
    }

    private void reportVideoPause() {
        trackEvent(API_TRACK_EVENT.VIDEO_PAUSE, getSizeParams());
    }

    private void reportVideoResume() {
        trackEvent(API_TRACK_EVENT.VIDEO_RESUME, getSizeParams());
    }




    private void checkVideoProgress(int videoDuration, int leftTime) {
        AdsBean.EventTrackingBean eventTracking = ads.get(0).eventTracking;
        HashMap<Integer, Object> progressTracks = eventTracking.progressTracks;
        if (progressTracks == null || progressTracks.isEmpty()) {
            return;
        }

        for (Object key : progressTracks.keySet().toArray()) {
            // Finds the remaining seconds at which each percent is reached. For a 30 s video and
            // key 25: 30 - (int)(30 * 0.25) = 30 - 7 = 23, so it fires when leftTime is 23. The
            // loop walks a copy of the keys because sendProgressUrls removes them from the map.
            int viewTime = videoDuration - (int) (videoDuration * ((int) key / (float) 100));
            if (viewTime == leftTime) {
                LogUtils.v("APIAD", "calculateVideoScheduleTrack() -> 上报进度：" + key + "% ,剩余：" + leftTime + "秒, 总时长：" + videoDuration + "秒。");
                sendProgressUrls(progressTracks, (int) key);
            }
        }
    }

    public final void sendProgressUrls(HashMap<Integer, Object> progressTracks, int key) {
        // Entries that cannot be read as strings are logged and skipped, and the rest are still
        // sent.
        JSONArray ja = (JSONArray) progressTracks.get(key);
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < ja.length(); i++) {
            try {
                String url = ja.getString(i);
                urls.add(url);
            } catch (JSONException e) {
                LogUtils.w(TAG, "", e);
            }
        }
        if (urls.size() > 0) {
            sendTrackingUrls(urls, getSizeParams());
        }
        // The key is removed after sending, so each progress point fires at most once even if the
        // same remaining time is checked again.
        progressTracks.remove(key);
    }





    public final void reportClose() {
        // Sends the close URLs once, with the bound view's size if any.
        trackEvent(API_TRACK_EVENT.CLOSE, getSizeParams());
    }

    public final void reportDownloadStart() {
        trackEvent(API_TRACK_EVENT.DOWNLOAD_START, getSizeParams());
        // Besides tracking, a download-start conversion is reported; the click id is passed only
        // on platform 1 and is empty otherwise.
        ConversionHandler.reportConversion(APCore.getContext(), ads.get(0).conversionLink, platform == 1 ? clickId : "", ConversionHandler.API_CONVERSION_EVENT.DOWNLOAD_START);
    }

    public static void trackDownloadComplete(String c_id, String requestID) {
        try {
            LogUtils.i(TAG, "trackDownloadComplete requestID : " + requestID);
            LogUtils.i(TAG, "trackDownloadComplete apiAds : " + apiAdBeans.size() + " : " + apiAdBeans);
            // Every registered ad with this requestId gets DOWNLOAD_COMPLETE tracking and a
            // conversion; matched entries stay in the list for the later install report.
            List<ApiAdBean> apiAds = apiAdBeans;
            for (ApiAdBean apiAd : apiAds) {
                if (apiAd.requestId.equals(requestID)) {
                    // The static click id is replaced first so it fills __CLICK_ID__ in the
                    // tracking URLs sent next.
                    clickId = c_id;
                    apiAd.apiAd.trackEvent(API_TRACK_EVENT.DOWNLOAD_COMPLETE, apiAd.apiAd.getSizeParams());
                    ConversionHandler.reportConversion(APCore.getContext(), apiAd.apiAd.ads.get(0).conversionLink, c_id, ConversionHandler.API_CONVERSION_EVENT.DOWNLOAD_COMPLETE);
                }
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "", e);
        }
    }

    public static void trackInstallComplete(String c_id, String requestID) {
        try {
            LogUtils.i(TAG, "trackInstallComplete requestID : " + requestID);
            LogUtils.i(TAG, "trackInstallComplete apiAds : " + apiAdBeans.size() + " : " + apiAdBeans);
            // Uses an explicit iterator because matched entries are removed while walking the
            // list, which a for-each loop could not do.
            Iterator<ApiAdBean> iterator = apiAdBeans.iterator();
            while (iterator.hasNext()) {
                ApiAdBean apiAd = iterator.next();
                if (apiAd.requestId.equals(requestID)) {
                    clickId = c_id;
                    apiAd.apiAd.trackEvent(API_TRACK_EVENT.INSTALL_COMPLETE, apiAd.apiAd.getSizeParams());
                    ConversionHandler.reportConversion(APCore.getContext(), apiAd.apiAd.ads.get(0).conversionLink, c_id, ConversionHandler.API_CONVERSION_EVENT.INSTALL_COMPLETE);
                    // The entry is dropped after install, since install is the last report that
                    // needs to find this ad by requestId.
                    iterator.remove();
                }
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "", e);
        }
    }

    /**
     * Serializable so it can be passed along with the ad to other components, such as the landing
     * page activity.
     */
    public interface APIADListener extends Serializable {
        void onAdLoaded(APIAD ad);

        void onAdFailed();

        void onLargeImageLoaded(APIAD ad);

        void onLargeImageFailed();

        void onIconLoaded(APIAD ad);

        void onIconFailed();

        void onDownloadComplete(APIAD ad);

        void onDownloadFailed();

        void onAdClicked();

        void onDeepLinkCancelled();

        void onDeepLinkStarted();

        void onDeepLinkPrompted();

        void onDeepLinkDismissed();

        void onDownloadConfirmCancelled();

        void onDownloadStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onVideoError();

        void onEndCardShown();
    }

    /**
     * Bundles the container size with the tap's down and up points; -999 marks a value that is not
     * known, as in getSizeParams.
     */
    public static final class SizeParams {
        int containerWidth;
        int containerHeight;
        int upX;
        int upY;
        int downX;
        int downY;

        public SizeParams(int containerWidth, int containerHeight, int upX, int upY, int downX, int downY) {
            this.containerWidth = containerWidth;
            this.containerHeight = containerHeight;
            this.upX = upX;
            this.upY = upY;
            this.downX = downX;
            this.downY = downY;
        }

        @Override
        public final String toString() {
            return "SizeParams{" + "containerWidth=" + containerWidth + ", containerHeight=" + containerHeight + ", upX=" + upX + ", upY=" + upY + ", downX=" + downX + ", downY=" + downY + '}';
        }
    }


    /**
     * Holds the fields of the first ad entry. The display data lives in pubContent as base64 JSON,
     * and each getter decodes and parses it again on every call.
     */
    public static class AdsBean implements Serializable {
        private boolean isApp = false;
        private boolean isCpt = false;
        private String deepLink;//deepLink scheme链接
        private String pubContent;//base64
        String landingPage;
        String lpId;
        String conversionLink;
        public String endCard;//尾帧图片地址
        private String endCardHtml;//尾帧html, base64
        public EventTrackingBean eventTracking;

        /**
         * 解码尾帧html
         */
        public final String getDecodedEndCardHtml() {
            // A null or invalid base64 value makes Base64.decode throw, and that exception is not
            // caught here.
            try {
                return new String(Base64.decode(endCardHtml, Base64.DEFAULT), "utf-8");
            } catch (UnsupportedEncodingException e) {
                LogUtils.w(TAG, "", e);
                return "";
            }
        }

        private String getEndCard() {
            return endCard;
        }

        /**
         * 是否存在尾帧图片
         */
        public final boolean hasEndCard() {
            // True only for a non-null, non-empty end-card URL; the length check is what rejects
            // an empty string.
            return !(endCard == "" || endCard == null || endCard.length() <= 0);
        }

        /**
         * 是否存在尾帧html
         */
        public final boolean hasEndCardHtml() {
            // True only when end-card HTML was present and non-empty in the response.
            return !(endCardHtml == "" || endCardHtml == null || endCardHtml.length() <= 0);
        }

        private String getLpId() {
            return lpId;
        }

        private String replaceMacros(SizeParams sizeParams) {
            // The result is written back to landingPage, so the first tap's values replace the
            // macros and later calls find none left and return that same URL.
            landingPage = landingPage.replaceAll("__WIDTH__", String.valueOf(sizeParams.containerWidth));
            landingPage = landingPage.replaceAll("__HEIGHT__", String.valueOf(sizeParams.containerHeight));
            landingPage = landingPage.replaceAll("__DOWN_X__", String.valueOf(sizeParams.downX));
            landingPage = landingPage.replaceAll("__DOWN_Y__", String.valueOf(sizeParams.downY));
            landingPage = landingPage.replaceAll("__UP_X__", String.valueOf(sizeParams.upX));
            landingPage = landingPage.replaceAll("__UP_Y__", String.valueOf(sizeParams.upY));
            return landingPage;
        }

        private EventTrackingBean getEventTracking() {
            return eventTracking;
        }

        /**
         * 获取广告图标地址
         */
        public final String getIconUrl() {
            // Reads icon.url from the decoded content; any missing key or bad content returns
            // null, which isValid treats as invalid.
            try {
                JSONObject jo = new JSONObject(getDecodedPubContent());
                JSONObject iconJo = jo.getJSONObject("icon");

                return iconJo.getString("url");
            } catch (Exception ignored) {
                return null;
            }
        }

        /**
         * 数据是否存在icon地址
         *
         * @return true 存在  false 不存在
         */
        private boolean hasIconUrl() {
            // Treats both a null and an empty icon URL as no icon.
            return !(getIconUrl() == null || getIconUrl().equals(""));
        }

        /**
         * 解码广告内容
         */
        private String getDecodedPubContent() {
            try {
                // Decodes as base64 and reads the bytes as UTF-8; null is returned only on an
                // encoding error, and a later JSON parse of null fails inside the callers' catch
                // blocks.
                return new String(Base64.decode(pubContent, Base64.DEFAULT), "utf-8");
            } catch (UnsupportedEncodingException e) {
                LogUtils.w(TAG, "", e);
                return null;
            }
        }

        /**
         * 获取广告标题
         */
        public final String getTitle() {
            try {
                // Reads "title" from the decoded content, or null when missing.
                JSONObject jo = new JSONObject(getDecodedPubContent());
                return jo.getString("title");
            } catch (Exception ignored) {
                return null;
            }
        }

        private boolean hasTitle() {
            return !(getTitle() == null || getTitle().equals(""));
        }

        /**
         * 获取广告描述
         */
        public final String getDescription() {
            try {
                // Reads "description" from the decoded content, or null when missing.
                JSONObject jo = new JSONObject(getDecodedPubContent());
                return jo.getString("description");
            } catch (Exception ignored) {
                return null;
            }
        }

        private boolean hasDescription() {
            return !(getDescription() == null || getDescription().equals(""));
        }

        private String getPubContent() {
            return pubContent;
        }

        /**
         * 获取截图图片地址
         */
        public final String getScreenshotUrl() {
            try {
                // Reads screenshots.url, the image used by loadLargeImage and needed by isValid.
                JSONObject jo = new JSONObject(getDecodedPubContent());
                JSONObject screenshotsJo = jo.getJSONObject("screenshots");

                return screenshotsJo.getString("url");
            } catch (Exception ignored) {
                return null;
            }
        }

        private boolean hasScreenshotUrl() {
            return !(getScreenshotUrl() == null || getScreenshotUrl().equals(""));
        }

        public final String getVideoUrl() {
            try {
                // Unlike the other getters, a failure here is logged, because parse and isValid
                // call it for every ad, including image ads without a video.
                JSONObject jo = new JSONObject(getDecodedPubContent());
                JSONObject videoJo = jo.getJSONObject("video");

                return videoJo.getString("url");
            } catch (Exception e) {
                LogUtils.w(TAG, "", e);
                return null;
            }
        }

        public final int getVideoDuration() {
            try {
                // Returns -999 when the video duration is missing, and that value then fills
                // _VIDEO_TIME_ in tracking URLs.
                JSONObject jo = new JSONObject(getDecodedPubContent());
                JSONObject videoJo = jo.getJSONObject("video");

                return videoJo.getInt("duration");
            } catch (Exception e) {
                return -999;
            }
        }

        public final float getRating() {
            float result = -1;
            try {
                JSONObject jo = new JSONObject(getDecodedPubContent());
                String rating = jo.getString("rating");
                // The rating string is rounded up, so "3.2" becomes 4.0; a missing or unparsable
                // rating gives -1.
                result = (float) Math.ceil(Double.parseDouble(rating));
            } catch (Exception e) {
                LogUtils.w(TAG, "", e);
            }
            return result;
        }

        private boolean hasRating() {
            return getRating() > 0;
        }

        public final Integer getReviewCount() {
            int result = -1;
            try {
                JSONObject jo = new JSONObject(getDecodedPubContent());
                String count = jo.getString("review");
                // A missing or non-integer review count gives -1, which hasReviews treats as no
                // reviews.
                result = Integer.parseInt(count);
            } catch (Exception e) {
                LogUtils.w(TAG, "", e);
            }

            return result;
        }

        private boolean hasReviews() {
            return getReviewCount() > 0;
        }

        /**
         * 包含有评分和评论的信息
         *
         * @return true 包含 false 不包含
         */
        public final boolean matchesFullTemplate() {
            // Title, description, icon and screenshot must be present, with a rating above 0 and a
            // review count above 0.
            return hasTitle() && hasDescription() && hasIconUrl() && hasScreenshotUrl() && hasRating() && hasReviews();
        }

        /**
         * 包含有评分，但没有评论
         *
         * @return true 包含 false 不包含
         */
        public final boolean matchesNoReviewTemplate() {
            // The full set except reviews. An ad with rating 4 and no review key matches this
            // template, and not the full one.
            return hasTitle() && hasDescription() && hasIconUrl() && hasScreenshotUrl() && hasRating() && !hasReviews();
        }

        /**
         * 既没有评分，也没有评论
         *
         * @return true 包含 false 不包含
         */
        public final boolean matchesNoRatingTemplate() {
            // The full set with neither a positive rating nor reviews; an ad with reviews but no
            // rating matches none of these templates.
            return hasTitle() && hasDescription() && hasIconUrl() && hasScreenshotUrl() && !hasRating() && !hasReviews();
        }

        /**
         * 只有截图
         *
         * @return true 包含 false 不包含
         */
        public final boolean matchesImageOnlyTemplate() {
            // Only a screenshot, with every other field absent or non-positive.
            return hasScreenshotUrl() && !hasTitle() && !hasDescription() && !hasIconUrl() && !hasRating() && !hasReviews();
        }

        /**
         * Each list is null when its key was missing from eventTracking, and trackEvent checks for
         * null before reading it.
         */
        public static class EventTrackingBean implements Serializable {
            TrackingUrlsBean fill;//填充
            TrackingUrlsBean show;//展示
            TrackingUrlsBean click;//点击
            TrackingUrlsBean videoShow;//视频展示
            TrackingUrlsBean videoSkip;//视频跳过
            TrackingUrlsBean videoComplete;//视频完成
            TrackingUrlsBean videoPause;//视频暂停
            TrackingUrlsBean videoResume;//视频播放
            TrackingUrlsBean downloadStart;//下载开始
            TrackingUrlsBean downloadComplete;//下载完成
            TrackingUrlsBean installComplete;//安装完成
            TrackingUrlsBean close;//关闭
            /**
             * Values are the raw JSONArray of each progress key, and entries are removed as
             * sendProgressUrls sends them.
             */
            public HashMap<Integer, Object> progressTracks;//上报集合, key可能为1-99中间的任意一个值

            private HashMap<Integer, Object> getProgressTracks() {
                return progressTracks;
            }

            private TrackingUrlsBean getPauseTracks() {
                return videoPause;
            }

            private TrackingUrlsBean getResumeTracks() {
                return videoResume;
            }

            private TrackingUrlsBean getCloseTracks() {
                return close;
            }

            private TrackingUrlsBean getDownloadStartTracks() {
                return downloadStart;
            }

            private TrackingUrlsBean getDownloadCompleteTracks() {
                return downloadComplete;
            }

            private TrackingUrlsBean getInstallCompleteTracks() {
                return installComplete;
            }

            private TrackingUrlsBean getFillTracks() {
                return fill;
            }

            private TrackingUrlsBean getShowTracks() {
                return show;
            }

            private TrackingUrlsBean getClickTracks() {
                return click;
            }

            private TrackingUrlsBean getVideoShowTracks() {
                return videoShow;
            }

            private TrackingUrlsBean getVideoSkipTracks() {
                return videoSkip;
            }

            private TrackingUrlsBean getVideoCompleteTracks() {
                return videoComplete;
            }

            /**
             * Wraps one event's URL list; trackEvent empties it after copying so the event sends
             * once.
             */
            public static class TrackingUrlsBean implements Serializable {
                List<String> urls;

                private List<String> getUrls() {
                    return urls;
                }

                public final void clearUrls() {
                    // Empties the list in place and keeps the object, so a null check in
                    // trackEvent still passes but adds nothing.
                    if (urls != null) {
                        urls.clear();
                    }
                }
            }
        }
    }

    /**
     * Events accepted by trackEvent; VIDEO_ENDCARD has no list of its own and sends the show list.
     */
    public enum API_TRACK_EVENT {
        FILL,
        SHOW,
        CLICK,
        VIDEO_SKIP,
        VIDEO_COMPLETE,
        VIDEO_ENDCARD,
        DOWNLOAD_START,
        DOWNLOAD_COMPLETE,
        INSTALL_COMPLETE,
        CLOSE, VIDEO_PAUSE, VIDEO_RESUME,
    }
}
