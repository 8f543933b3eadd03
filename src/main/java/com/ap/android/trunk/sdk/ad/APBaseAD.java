/*
 * Runs one ad slot's load across several ad platforms. startLoad checks SDK init and the config,
 * builds per-platform parameters, hands each usable platform to the subclass through
 * onPlatformRequested or onPlatformLoadStarted, and starts a RequestTimer. Platform callbacks
 * (onPlatformSuccess, onPlatformFailed) update shared per-load state: platformStatus,
 * pendingPlatforms and loadedAds. They then finish the load through onLoadSuccess, schedule a
 * retry on ReloadHandler, or end it with notifyLoadFailed. The flags loading, loaded, terminated
 * and succeeded gate these paths until resetState clears them. Results go to the
 * ListenerDispatcher when one is set, otherwise to overridable fallback methods with numeric
 * codes, and getChosenAd picks which loaded platform to show.
 */
package com.ap.android.trunk.sdk.ad;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Keep;
import android.util.Log;

import com.ap.android.trunk.sdk.ad.listener.ListenerDispatcher;
import com.ap.android.trunk.sdk.ad.utils.AdConfig;
import com.ap.android.trunk.sdk.ad.utils.AdPriorityUtils;
import com.ap.android.trunk.sdk.ad.utils.CountDownTimer;
import com.ap.android.trunk.sdk.ad.utils.WeightedItem;
import com.ap.android.trunk.sdk.ad.utils.WeightedPicker;
import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.base.ad.AdManager;
import com.ap.android.trunk.sdk.core.base.ad.AdSDK;
import com.ap.android.trunk.sdk.core.others.ErrorCodes;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.ap.android.trunk.sdk.core.utils.MapUtils;
import com.ap.android.trunk.sdk.core.utils.VolleyListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Subclasses supply the platform list, the platform-specific loading and showing (onLoadInternal,
 * onShowInternal), and may override the request hooks and the no-listener fallbacks; the base
 * class keeps the per-load bookkeeping and the remote event reports.
 */
public abstract class APBaseAD implements Serializable {

    // 所有抛出去的错误 code
    public static final String NO_CONFIG_FOUND = "no config found."; // 51005
    /**
     * When a listener is set, startLoad passes these texts. Otherwise it passes the numeric code
     * string beside each, because without a listener notifyLoadFailed parses the error as an
     * integer.
     */
    public static final String SDK_NOT_INITIATED = "sdk has not been initiated."; // 51004

    public static final String AD_DISABLED = "ad is disable."; // 51005
    public static final String NO_CONFIG_FOR_SLOT = "no config for this slotID."; // 51008
    public static final String TYPE_MISMATCH = "ad's type mismatch the slotID"; // 51008

    public static final String NO_MEDIATION_CONFIG = "no ad mediation config for this slotID."; // 51008
    public static final String NO_FILL = "no fill.";
    public static final String PARAMS_INVALID = "parameters invalid.";
    public static final String LOAD_TIMEOUT = "load timeout."; // 51002
    public static final String RENDER_FAILED = "render failed.";
    public static final String NO_PLATFORM_AVAILABLE = "no avaliable ad platform."; // 51002


    public static final String CONFIG_INVALID = "config invalid";
    public static final String LOAD_POLICY_DISALLOWED = "current ad load policy(config) do not allow this case.";
    public static final String LOAD_LIMIT_EXCEEDED = "ad's load exceeds the limit or querying ad's limit failed.";
    public static final String NATIVE_RAW_UNSUPPORTED = "do not support native raw type";

    public static final String NOT_READY = "not ready yet.";
    public static final String ACTIVITY_NOT_FOREGROUND = "activity that the ad is relied on is not in foreground.";
    public static final String ACTIVITY_DESTROYED = "activity that the ad is relied on is destroyed.";
    public static final String INSTANCE_DESTROYED = "current advertising instance has been destroyed.";
    public static final String STATIC_IMAGE_NOT_VIDEO = "loaded ad's type is static image but not video";
    /**
     * Static, so shared by all instances: maps the name passed in to the slot id resolved from
     * manifest meta-data. A cached value that is blank is resolved again on the next call.
     */
    private static Map<String, String> slotIdCache = new HashMap<>();

    /**
     * API name used by both reportEvent and reportSlotEvent for every event report.
     */
    private static final String REPORT_API_NAME = "api_1003";
    /**
     * 按广告类型缓存的平台列表，存在时优先于 getPlatformNames() 使用
     */
    public static final Map<String, List<String>> platformListCache = new HashMap<>();
    /**
     * The only message ReloadHandler acts on; removing it cancels a queued reload.
     */
    private static final int MSG_RELOAD = 0;

    private static final String TAG = "APBaseAD";
    /**
     * 用于控制是否进行请求ID的校验
     */
    protected boolean requestIdCheck = true;
    /**
     * 是否正在加载中
     */
    protected boolean loading = false;
    /**
     * 对应的 slotID
     */
    protected String slotID;
    /**
     * 总的异步回调接口类
     */
    protected ListenerDispatcher listener;
    /**
     * Compared with ADType values in startLoad, reportEvent and showAd2, and read by RequestTimer,
     * whose tick only does work for splash.
     */
    String adType;
    /**
     * 是否已经加载成功
     */
    protected boolean loaded = false;

    /**
     * 曝光事件是否已上报
     */
    protected boolean impressionSent = false;

    /**
     * 进行加载中的平台缓存
     */
    private List<String> pendingPlatforms = new ArrayList<>();

    /**
     * 被挑选出来进行展示的广告
     */
    private ADPlatform chosenAd;

    /**
     * Non-null while a timer runs, and startRequestTimer won't start a second one. It is cleared
     * by cancelRequestTimer, by RequestTimer.onFinish and by the splash tick once all platforms
     * have answered.
     */
    CountDownTimer requestTimer;

    /**
     * 是否已经终止(终止后就不能通知成功or失败)
     */
    private boolean terminated = false;

    /**
     * 最终加载成功后，会置为 true
     */
    private boolean succeeded = false;

    /**
     * 重试次数
     */
    protected int retryCount;

    /**
     * 重试间隔时间
     */
    private int retryInterval;
    /**
     * 广告位下的配置键值
     */
    private String adSlotConfigKey;
    /**
     * 请求失败重试配置键值
     */
    private String retryConfigKey;
    /**
     * 广告开关配置键值
     */
    private String timeoutConfigKey;
    /**
     * 所有已经加载广告，如果都没拿到，则说明加载失败
     */
    public List<ADPlatform> loadedAds = new ArrayList<>();
    /**
     * 此次广告请求的唯一ID
     */
    public String requestId;
    /**
     * 请求的超时时间（秒），子类可在 startLoad 前修改
     */
    protected double loadTimeout;
    /**
     * 请求超时是否已经触发
     */
    boolean timeoutTriggered = false;
    /**
     * 标记配置是否有效的全局变量
     */
    private boolean adEnabled;

    /**
     * 自动重试加载的 handler
     */
    private ReloadHandler reloadHandler = new ReloadHandler();
    /**
     * 生命周期监听器
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * 标识加载成功时是否需要取消请求超时计时器
     */
    protected boolean timerCancelOnLoad = true;
    /**
     * 标记是否已经销毁
     */
    protected boolean destroyed = false;
    /**
     * 最近一次加载广告成功或失败的时间戳
     */
    protected long lastLoadTime;

    /**
     * 为 true 时，已终止的加载不再回调成功
     */
    protected boolean autoReload = true;

    /**
     * 本次加载的广告按照什么顺序使用，2 为按优先级
     */
    private int fillMode = 1;

    /**
     * Per load, maps each requested platform name to whether it has called back yet (false until
     * onPlatformSuccess or onPlatformFailed flips it). startLoad clears it, and the callbacks only
     * flip names already present.
     */
    Map<String, Boolean> platformStatus = new HashMap<>();
    /**
     * Names are added for every request started and leave the list through RequestTimer's splash
     * tick; startLoad clears it for each new load.
     */
    List<String> pendingPlatformNames = new ArrayList<>();

    /**
     * 被选中展示的平台名称
     */
    @Keep
    private String chosedAdName;
    /**
     * 广告配置信息
     */
    private AdConfig configManager;

    /**
     * Counts platforms that RequestTimer's splash tick has seen finish in the current load. It is
     * compared against platformStatus.size().
     */
    int timeoutCount = 0;

    /**
     * 供内部调用
     */
    private void disableAutoReload() {
        // With autoReload false, onPlatformSuccess still reports a success that arrives after the
        // load was terminated, as long as no success was reported yet.
        autoReload = false;
    }

    /**
     * Clears the end-of-load flags so the next startLoad is not blocked by loaded and the
     * callbacks may report again. It leaves loading, loadedAds and chosenAd as they are. Reloading
     * the config restores retryCount, which notifyLoadFailed and onLoadSuccess set to zero.
     */
    private void resetState() {
        this.terminated = false;
        this.succeeded = false;
        this.loaded = false;
        loadConfig();
    }

    public APBaseAD(Context context, String slotID, String adType, String adSlotConfigKey, String retryConfigKey, String timeoutConfigKey, ListenerDispatcher listener) {
        // With a null context the constructor logs and returns at once, so no field below is set
        // and the config is not read.
        if (context == null) {
            Log.e(TAG, "context MUST NOT be null");
            return;
        }
        this.slotID = resolveSlotId(context, slotID);
        this.listener = listener;
        this.adSlotConfigKey = adSlotConfigKey;
        this.retryConfigKey = retryConfigKey;
        this.timeoutConfigKey = timeoutConfigKey;
        this.adType = adType;
        // loadConfig reads values under the three keys stored just above, so it must run after
        // them.
        loadConfig();
    }

    /**
     * With no listener, results reach subclasses only through onLoadFailed, onLoadSuccessFallback and
     * onClickFallback. Failure errors must then be numeric code strings.
     */
    public APBaseAD(String slotID, String adType, String adSlotConfigKey, String retryConfigKey, String timeoutConfigKey) {
        // The context comes from APCore, and listener stays null, so every result of this instance
        // goes through the fallback methods.
        this.slotID = resolveSlotId(APCore.getContext(), slotID);
        this.adSlotConfigKey = adSlotConfigKey;
        this.retryConfigKey = retryConfigKey;
        this.timeoutConfigKey = timeoutConfigKey;
        this.adType = adType;
        loadConfig();
    }

    /**
     * Loaded once per instance on first use and then reused; startLoad calls this to check whether
     * any config exists.
     */
    public final AdConfig getConfigManager() {
        if (configManager == null) {
            configManager = AdConfig.load(APCore.getContext());
        }
        return configManager;
    }

    /**
     * 解析传递进来的字符串。解析逻辑如下：
     * 1. 将传递进来的 slotIdName 字符串作为 key，在 AndroidManifest.xml 中找对应的 value
     * 2. 如果 value 合法（不为null&不为空），则使用 value 作为返回值 slotId
     * 3. 否则使用传递进来的 slotIdName 字符串作为返回值
     */
    protected static String resolveSlotId(Context context, String slotIdName) {
        // Example: for a name with a meta-data entry whose value is " 123 ", the result is "123";
        // with no such entry the name itself is returned.
        String slotId = slotIdCache.get(slotIdName);
        if (slotId == null || "".equals(slotId.trim())) {
            // 未找到缓存，重新解析获取
            slotId = slotIdName;
            try {
                PackageManager packageManager = context.getPackageManager();
                String packageName = context.getPackageName();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                Bundle metaData = applicationInfo.metaData;
                // When the app declares no meta-data, metaData is null and this call throws; the
                // catch below only logs, and the name is kept as the slot id.
                String idFromXML = metaData.getString(slotIdName);
                if (idFromXML != null && !"".equals(idFromXML.trim())) {
                    // 解析到可用的 slotId，则返回
                    slotId = idFromXML.trim();
                }
            } catch (Exception e) {
                LogUtils.w(TAG, e.toString());
            }
        }
        // The fallback result is cached too, so a name that resolved to itself is not looked up in
        // the manifest again.
        slotIdCache.put(slotIdName, slotId);
        LogUtils.i("sdk_map_slotid", slotIdName + " : " + slotId);
        return slotId;
    }

    /**
     * 供内部调用
     */
    private void disableTimerCancelOnLoad() {
        // With timerCancelOnLoad false, onLoadSuccess leaves the request timer running, so
        // RequestTimer still calls onLoadInternal when it runs out.
        timerCancelOnLoad = false;
    }

    /**
     * 供内部调用
     */
    private void setRequestIdCheck(boolean requestIdCheck) {
        this.requestIdCheck = requestIdCheck;
    }

    /**
     * 供内部调用
     */
    private boolean isLoading() {
        return loading;
    }

    /**
     * 供内部调用
     */
    private void updateSlotId(String slotId) {
        this.slotID = resolveSlotId(APCore.getContext(), slotId);
    }

    /**
     * 重新加载 config 配置
     */
    private void loadConfig() {
        // Each read follows a fresh AdConfig.load. retryCount comes from adSlotConfigKey,
        // retryInterval (seconds, later multiplied by 1000 for the handler) from retryConfigKey,
        // adEnabled from timeoutConfigKey, and loadTimeout from the global request timeout.
        AdConfig.load(APCore.getContext());
        this.retryCount = AdConfig.getAdConfigIntAtLeastOne(adSlotConfigKey);
        AdConfig.load(APCore.getContext());
        this.retryInterval = AdConfig.getAdConfigPositiveInt(retryConfigKey);
        AdConfig.load(APCore.getContext());
        this.adEnabled = AdConfig.isAdConfigEnabled(timeoutConfigKey);
        AdConfig.load(APCore.getContext());
        this.loadTimeout = AdConfig.getRequestTimeout();
    }

    /**
     * 设置请求超时时间
     */
    private void setTimeout(double timeout) {
        this.loadTimeout = timeout;
    }

    /**
     * A non-empty list cached for this ad type in the shared platformListCache overrides the
     * subclass list; a missing or empty entry falls back to getPlatformNames.
     */
    private List<String> getPlatformList() {
        List<String> list = platformListCache.get(adType);
        if (list != null && list.size() > 0) {
            return list;
        }
        return getPlatformNames();
    }

    /**
     * 获取对应平台名称的 List
     */
    protected abstract List<String> getPlatformNames();

    /**
     * 加载广告，不提供外部使用，启动加载广告流程
     * 1. 尝试加载对应广告
     */
    protected final void startLoad() {
        // Splash is the only type that may start before the SDK is initialised; every other type
        // fails at once with the init error.
        if (!adType.equals(ADType.AD_TYPE_SPLASH.getValue()) && !APCore.isSdkInit()) {
            // 用于限制开屏以外广告类型必须在sdk初始化后再请求
            if (hasListener()) {
                notifyLoadFailed(SDK_NOT_INITIATED);
            } else {
                notifyLoadFailed("51004");
            }
            return;
        }
        // Drops any queued reload so a direct call does not lead to a second load when that
        // message fires.
        if (reloadHandler != null) {
            reloadHandler.removeMessages(MSG_RELOAD);
        }
        // A running or finished load is not restarted. After a success, loaded stays true until
        // resetState runs through one of the reload methods.
        if (loading) {
            LogUtils.v(TAG, "already in loading,wait...");
            return;
        }
        if (loaded) {
            LogUtils.v(TAG, "already loaded...");
            return;
        }

        /**platformStatus中缓存的请求回调状态只针对单次请求，所以在请求开始前进行一次校验并移除*/
        if (platformStatus.size() > 0) {
            platformStatus.clear();
        }
        // Per-load counters read by RequestTimer's splash tick, reset so answers from the previous
        // load are not counted.
        pendingPlatformNames.clear();
        timeoutCount = 0;
        // Set before the config checks, so each failure branch below ends through
        // notifyLoadFailed, which clears it again.
        loading = true;
        // 判断 config 是否配置
        if (getConfigManager().isNotEmpty()) {
            // config 已经配置
            if (AdConfig.isAdEnabled() && adEnabled) {
                // config 中广告总控是打开的
                String type;
                if ((type = AdConfig.getAdType(slotID)) != null) {
                    // config 找到了对应的广告位信息
                    if (adType.equals(type)) {
                        // 类型匹配
                        Map<String, Object> adMediationConfig;
                        if ((adMediationConfig = AdConfig.getMediation(slotID)) == null) {
                            // 广告位下的平台信息没有找到，即聚合信息
                            if (hasListener()) {
                                notifyLoadFailed(NO_MEDIATION_CONFIG);
                            } else {
                                notifyLoadFailed("51008");
                            }
                            return;
                        } else {
                            // 一切正常，开始逐个对平台发起加载
                            fillMode = MapUtils.getInt(adMediationConfig, "ad_fill_mode");
                            LogUtils.v(TAG, "load ad fill mode：" + fillMode);
                            LogUtils.v(TAG, "load ad, adMediation config is：" + adMediationConfig);
                            /**重置且使用新的priorityList配置覆盖*/
                            pendingPlatforms.clear();
                            pendingPlatforms.addAll(getPlatformList());
                            // A fresh id per load; when requestIdCheck is on, callbacks carrying
                            // another id are not counted for this load. The event reports also
                            // carry it.
                            requestId = UUID.randomUUID().toString();
                            /**优先级机制的具体实现方式：先按权重排序满足条件的平台，再依次发起加载*/
                            Map<String, ADParams> temp = new HashMap<>();
                            List<WeightedItem> weightTemp = new ArrayList<>();
                            List<String> platformList = getPlatformList();
                            // In this mode every platform is checked first, and only then are the
                            // usable ones requested, in the order AdPriorityUtils.sortByWeight
                            // leaves them.
                            if (fillMode == 2) {
                                for (String tag : platformList) {
                                    String platform = tag;
                                    /*** 判断平台是否可用 */
                                    boolean platformAvaliable = isPlatformAvailable(platform);
                                    /*** 获取平台所需要的参数 */
                                    ADParams adParams = buildAdParams(platform, AdConfig.getMediationConfig(), adMediationConfig);
                                    LogUtils.v(TAG, "load ad, platform : " + platform + ", adParams：" + adParams + "，platformAvaliable：" + platformAvaliable);
                                    // A platform is used only if its SDK is available and its
                                    // params are valid: an app id or placement id is present and
                                    // weight is above 0.
                                    if (platformAvaliable && adParams != null && adParams.isValid()) {
                                        weightTemp.add(new WeightedItem(platform, adParams.weight));
                                        temp.put(platform, adParams);
                                    } else {
                                        if (hasListener()) {
                                            // An unusable platform is failed at once with this
                                            // load's requestId, so it leaves pendingPlatforms like
                                            // any other failure and can trigger retryLoad during
                                            // this loop.
                                            onPlatformFailed(new ADPlatform(0, platform, null, requestId, adParams), NO_PLATFORM_AVAILABLE);
                                        } else {
                                            LogUtils.v(TAG, "ad platform: " + platform + ", " + NO_PLATFORM_AVAILABLE);
                                            onPlatformFailed(new ADPlatform(0, platform, null, requestId, adParams), "51002");
                                        }
                                    }
                                }
                                AdPriorityUtils.sortByWeight(weightTemp);
                                for (WeightedItem weightOBJ : weightTemp) {
                                    LogUtils.i(TAG, "漏斗方式进行加载 ： " + weightOBJ.name + " , weight ： " + weightOBJ.weight);
                                    if (hasListener()) {
                                        // The base versions of both hooks only record the platform
                                        // as pending; subclasses override the one for their mode.
                                        onPlatformRequested(weightOBJ.name, temp.get(weightOBJ.name));
                                    } else {
                                        onPlatformLoadStarted(weightOBJ.name, temp.get(weightOBJ.name));
                                    }
                                    // temp.get cannot miss here, because each sorted item was put
                                    // into temp together with its params.
                                    reportEvent(weightOBJ.name, temp.get(weightOBJ.name).slotId, ADEvent.AD_EVENT_REQUEST);
                                }
                            } else {
                                for (String tag : platformList) {
                                    String platform = tag;
                                    /*** 判断平台是否可用 */
                                    boolean platformAvaliable = isPlatformAvailable(platform);
                                    /*** 获取平台所需要的参数 */
                                    ADParams adParams = buildAdParams(platform, AdConfig.getMediationConfig(), adMediationConfig);
                                    LogUtils.v(TAG, "load ad, platform : " + platform + ", adParams：" + adParams + "，platformAvaliable：" + platformAvaliable);
                                    if (platformAvaliable && adParams != null && adParams.isValid()) {
                                        if (hasListener()) {
                                            onPlatformRequested(platform, adParams);
                                        } else {
                                            onPlatformLoadStarted(platform, adParams);
                                        }
                                        reportEvent(platform, adParams.slotId, ADEvent.AD_EVENT_REQUEST);
                                    } else {
                                        if (hasListener()) {
                                            onPlatformFailed(new ADPlatform(0, platform, null, requestId, adParams), NO_PLATFORM_AVAILABLE);
                                        } else {
                                            LogUtils.v(TAG, "ad platform: " + platform + ", " + NO_PLATFORM_AVAILABLE);
                                            onPlatformFailed(new ADPlatform(0, platform, null, requestId, adParams), "51002");
                                        }
                                    }
                                }
                            }
                            // 开始广告加载请求计时（所有平台都已在循环中失败时不再计时）
                            if (loading) {
                                startRequestTimer();
                            }
                        }
                    } else {
                        // 类型不匹配
                        if (hasListener()) {
                            notifyLoadFailed(TYPE_MISMATCH);
                        } else {
                            notifyLoadFailed("51008");
                        }
                    }
                } else {
                    // 无法根据 slotID 拿到广告位配置
                    if (hasListener()) {
                        notifyLoadFailed(NO_CONFIG_FOR_SLOT);
                    } else {
                        notifyLoadFailed("51008");
                    }
                }
            } else {
                // config 中广告总控是关闭的
                if (hasListener()) {
                    notifyLoadFailed(AD_DISABLED);
                } else {
                    notifyLoadFailed("51005");
                }
            }
        } else {
            // config 未配置
            if (hasListener()) {
                notifyLoadFailed(NO_CONFIG_FOUND);
            } else {
                notifyLoadFailed("51005");
            }
        }
    }

    private boolean hasListener() {
        if (listener != null) return true;
        else return false;
    }

    /**
     * 供同包内的请求计时器判断是否设置了监听
     */
    static boolean isListenerSet(APBaseAD ad) {
        return ad.hasListener();
    }

    /**
     * 供内部调用
     * 上报事件
     *
     * @param event 事件类型
     */
    public final void reportEvent(String platform, String placementId, ADEvent event) {
        // Request events are not reported for banner slots, and no event of any kind is reported
        // for the "appicplay" platform.
        if (adType.equals(ADType.AD_TYPE_BANNER.getValue()) && event == ADEvent.AD_EVENT_REQUEST) {
            LogUtils.i(TAG, "ignore banner&video ad's request ad event.");
            return;
        }
        if (platform.equals("appicplay")) {
            LogUtils.i(TAG, "ignore all api ad's events");
            return;
        }
        final String requestID = requestId;
        LogUtils.i("reportEvent", "[reportIndividualPlatformEvent] adType: " + adType + ", platform: " + platform + ", event: " + event + ", placementID: " + placementId + ", requestID:" + requestID);
        // Report failures only reach the log; no result is passed back to the caller.
        CoreUtils.requestAPI(APCore.getContext(), REPORT_API_NAME, true, CoreUtils.buildMap(new String[]{"slot_id", "placement_id", "event", "platform", "timestamp", "request_id"}, new Object[]{getSlotID(), placementId, event.getValue(), platform, System.currentTimeMillis() + "", requestId}), new VolleyListener() {
            @Override
            public void before() {
            }

            @Override
            public void error(String errorCode) {
                LogUtils.i("reportEvent", "[reportEvent] ad event report failed, " + errorCode);
            }

            @Override
            public void cancel() {
            }

            @Override
            public void after() {
            }

            @Override
            public void success(Object nothing) {
            }
        });
    }

    /**
     * 供内部调用
     * 上报广告位事件
     *
     * @param event 事件类型, 不能为null
     */
    public final void reportSlotEvent(ADEventForSlot event) {
        final String requestID = requestId;
        LogUtils.i("reportEvent", "[reportSlotEvent] adType: " + adType + ", event: " + event + ", slot: " + getSlotID() + ", requestID:" + requestID);
        // Same API as reportEvent, but with slot-level fields only, without platform or placement
        // id.
        CoreUtils.requestAPI(APCore.getContext(), REPORT_API_NAME, true, CoreUtils.buildMap(new String[]{"slot_id", "event", "timestamp", "request_id"}, new Object[]{getSlotID(), event.getValue(), System.currentTimeMillis() + "", requestID}), new VolleyListener() {
            @Override
            public void before() {
            }

            @Override
            public void error(String errorCode) {
                LogUtils.i("reportEvent", "[reportSlotEvent] ad event report failed, " + errorCode);
            }

            @Override
            public void cancel() {
            }

            @Override
            public void after() {
            }

            @Override
            public void success(Object nothing) {
            }
        });
    }

    final protected ADParams getPlatformParams(String platform) {
        ADParams params;

        // Any exception while reading the mediation config or building the params results in null,
        // as does a platform with no usable config keys.
        try {
            getConfigManager();
            Map<String, Object> types = AdConfig.getMediation(slotID);
            Map<String, Object> appType = AdConfig.getMediationConfig();
            params = buildAdParams(platform, appType, types);
        } catch (Exception e) {
            params = null;
        }
        return params;
    }

    /**
     * 构建广告所需参数
     *
     * @param platform 平台名
     * @param appType  存放总的广告配置表
     * @param types    存放单个广告位某种类型的广告配置表
     * @return ADParams 实例，平台没有任何可用的配置键时返回 null
     */
    private static ADParams buildAdParams(String platform, Map<String, Object> appType, Map<String, Object> types) {
        ConfigKeys sdkConfig = getAdSdkConfig(platform);
        // Null is returned only when the app id, placement and weight keys are all blank; the
        // assets type key is not checked.
        if ((sdkConfig.appIdKey == null || "".equals(sdkConfig.appIdKey.trim())) && (sdkConfig.placementKey == null || "".equals(sdkConfig.placementKey.trim())) && (sdkConfig.placementWeightKey == null || "".equals(sdkConfig.placementWeightKey.trim()))) {
            return null;
        } else {
            // 按平台的配置键取出参数
            String placementId = MapUtils.getString(types, sdkConfig.placementKey);
            int weight = MapUtils.getInt(types, sdkConfig.placementWeightKey);
            String appId = MapUtils.getString(appType, sdkConfig.appIdKey);
            int assetsType = MapUtils.getInt(types, sdkConfig.assetsTypeKey);
            return new ADParams(appId, placementId, weight, assetsType);
        }
    }

    /**
     * 判断平台是否可用
     *
     * @param platform 平台名
     * @return true 可用，
     */
    private static boolean isPlatformAvailable(String platform) {
        boolean available;
        String platformType = platform;
        try {
            // Only the part before the first "_" selects the SDK: "abc_native" is checked as
            // "abc".
            platformType = platform.split("_")[0].trim();
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
        }
        switch (platformType) {
            // The "appicplay" platform needs no SDK check and always counts as available.
            case "appicplay":
                available = true;
                break;
            default:
                /** 获取对应的广告平台 */
                AdSDK sdk = AdManager.getInstance().getAdSDK(platformType);
                /** 判断平台 SDK 是否可用 */
                available = sdk.isSDKAvaliable(APCore.getContext());
                break;
        }
        return available;
    }

    private static ConfigKeys getAdSdkConfig(String platform) {
        ConfigKeys configKeys;
        String platformType = platform;
        try {
            platformType = platform.split("_")[0];
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());

        }
        switch (platformType) {
            case "appicplay":
                // The "appicplay" platform uses fixed keys, with no app id key and a blank assets
                // type key.
                configKeys = ConfigKeys.of("native_placementid", "native_weight");
                break;
            default:
                AdSDK sdk = AdManager.getInstance().getAdSDK(platformType);
                String placementKey = sdk.getPlacementKey();
                String placementWeightKey = sdk.getPlacementWeightKey();
                String assetsTypeKey = "";
                // A name containing "native" switches to the native placement, weight and assets
                // keys. If it also contains "video", the video placement and weight keys replace
                // those, while the native assets key stays.
                if (platform.contains("native")) {
                    placementKey = sdk.getNativePlacmentKey();
                    placementWeightKey = sdk.getNativePlacementWeightKey();
                    assetsTypeKey = sdk.getNativeAssetsTypePlacementKey();
                }
                if (platform.contains("video")) {
                    placementKey = sdk.getVideoPlacementKey();
                    placementWeightKey = sdk.getVideoPlacementWeightKey();
                }
                String appIDKey = sdk.getAppIDKey();
                configKeys = ConfigKeys.of(appIDKey, placementKey, placementWeightKey, assetsTypeKey);
                break;
        }
        return configKeys;
    }

    protected void onPlatformRequested(String platform, ADParams adParams) {
        // RequestTimer's splash tick and the callbacks' platformStatus updates rely on this entry,
        // so an override that skips it leaves the platform untracked.
        pendingPlatformNames.add(platform);
        platformStatus.put(platform, false);
    }

    protected void onPlatformLoadStarted(String platform, ADParams adParams) {
        pendingPlatformNames.add(platform);
        platformStatus.put(platform, false);
    }

    /**
     * 启动广告请求的超时计时器
     */
    private void startRequestTimer() {
        // At most one timer per instance; a timer that was never cleared blocks a new one.
        if (requestTimer != null) return;
        LogUtils.v(TAG, "start ad request count timer...");
        // loadTimeout is in seconds: 3.5 gives 3500 ms, and the cast drops any fraction of a
        // millisecond.
        requestTimer = new RequestTimer(this, (long) (this.loadTimeout * 1000)).start();
    }


    /**
     * Called by RequestTimer: on timeout when loadedAds is not empty, or on a splash tick once
     * every requested platform has answered and at least one ad loaded.
     */
    protected abstract void onLoadInternal();

    /**
     * 供内部调用
     */
    private boolean isTimeoutTriggered() {
        return timeoutTriggered;
    }

    /**
     * 取消当前的广告请求计时
     */
    private void cancelRequestTimer() {
        LogUtils.v(TAG, "cancel ad request count timer..");
        // Errors while cancelling are ignored; clearing the field lets the next load start its own
        // timer.
        if (requestTimer != null) {
            try {
                requestTimer.cancel();
                requestTimer = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * 展示广告
     */
    public void showAd2() {
        // Needs both a finished load and a platform picked by getChosenAd, which caches its pick.
        if (!loaded || getChosenAd() == null) {
            LogUtils.v(TAG, "ad is not ready, please wait...");
            return;
        }

        if (destroyed) {
            try {
                new ADPlatform(getChosenAd().weight, getChosenAd().name, getChosenAd().ad, getChosenAd().requestId, getChosenAd().params);
                // The destroyed error reaches only a listener; without one, nothing is reported.
                notifyError(INSTANCE_DESTROYED);
            } catch (Exception e) {
                Log.e(TAG, INSTANCE_DESTROYED);
            }
            return;
        }
        // 展示具体广告
        onShowInternal();
        // Splash slots report no impression here. Nothing in this class resets impressionSent, so
        // an instance reports one slot impression even across reloads.
        if (!adType.equals(ADType.AD_TYPE_SPLASH.getValue()) && !impressionSent) {
            reportSlotEvent(ADEventForSlot.AD_EVENT_IMPRESSION);

        }
        impressionSent = true;
    }

    /**
     * 供内部调用
     */
    private String getRequestId() {
        return requestId;
    }

    /**
     * 供内部调用
     */
    private boolean isImpressionSent() {
        return impressionSent;
    }

    abstract protected void onShowInternal();

    /**
     * 没有监听时整体加载失败的回调，供子类重写
     *
     * @param adPlatform 错误码
     * @param error      错误信息
     */
    protected void onLoadFailed(int adPlatform, String error) {
    }

    /**
     * 整体的须要进行加载失败时的通知方法
     *
     * @param error 失败原因
     */
    protected final void notifyLoadFailed(String error) {
        // Once terminated or succeeded, further failures are ignored until resetState clears both
        // flags.
        if (terminated || succeeded) {
            return;
        }
        lastLoadTime = System.currentTimeMillis();
        terminated = true;
        cancelRequestTimer();
        this.loading = false;
        // Zeroing retryCount means any later failure in this load reaches retryLoad with a count
        // at or below zero, so it calls notifyLoadFailed, which returns early.
        this.retryCount = 0;
        if (hasListener()) {
            listener.notifyFail(this, slotID, error);
        } else {
            // Without a listener the error is passed on as a code. The no-listener branches in
            // startLoad pass codes such as "51002"; a platform's text reason counts as no fill.
            int code;
            try {
                // Example: "51004" gives 51004, while "no fill." throws and maps to
                // AD_ERROR_NO_FILL.
                code = Integer.parseInt(error);
            } catch (NumberFormatException e) {
                code = ErrorCodes.AD_ERROR_NO_FILL;
            }
            onLoadFailed(code, ErrorCodes.getErrorMsg(code));
        }
        // Stamped again after the callback, so it reflects when the callback returned.
        lastLoadTime = System.currentTimeMillis();
    }

    /**
     * Same state change as notifyLoadFailed, ending the load, stopping the timer and zeroing
     * retries, but with no callback of any kind.
     */
    protected final void markLoadFailedSilently() {
        if (terminated || succeeded) {
            return;
        }
        lastLoadTime = System.currentTimeMillis();
        terminated = true;
        cancelRequestTimer();
        this.loading = false;
        this.retryCount = 0;
        lastLoadTime = System.currentTimeMillis();
    }

    /**
     * 供内部调用，进行平台加载失败统计
     */
    public final void onPlatformFailed(ADPlatform adPlatform, String error) {
        // When requestIdCheck is false, every callback counts for the current load. Platforms
        // failed inside startLoad carry this load's own requestId.
        if (adPlatform.requestId != this.requestId && requestIdCheck) { // 判断是否为本次请求的回调
            LogUtils.v(TAG, "ad platform: " + adPlatform.name + " load failed, but not match requestID, might be an ongoing load after timeout triggered");
            checkPending();
            return;
        }
        LogUtils.v(TAG, "ad platform: " + adPlatform.name + " load failed：" + error + " , RetryCount :" + retryCount);
        try {
            // Only platforms recorded by the request hooks are marked; others leave
            // platformStatus, and so RequestTimer's count, unchanged.
            if (platformStatus.containsKey(adPlatform.name)) {
                platformStatus.put(adPlatform.name, true);
            }
        } catch (Exception e) {
            LogUtils.w("APBaseAD", "callbackSpecificPlatformFailed", e);
        }
        pendingPlatforms.remove(adPlatform.name);

        // Successes also leave pendingPlatforms, so the last platform to answer triggers retryLoad
        // even after a success; its notifyLoadFailed then returns because succeeded is set. Retry
        // example: with retryCount 3 and every platform failing, the counts go 2 and 1 (each
        // reloading after retryInterval seconds), then 0, which fails the load after three rounds.
        if (pendingPlatforms.size() == 0) {
            retryLoad(error);
        }
        checkPending();
    }

    /**
     * 供内部调用
     * 一个 平台 广告加载成功后的回调信息
     */
    public final void onPlatformSuccess(ADPlatform adPlatform) {
        // 进行上报
        reportEvent(adPlatform.name, adPlatform.params.slotId, ADEvent.AD_EVENT_FILL);
        // The fill event above is reported before this check, so fills from an earlier load are
        // reported too. Such an ad is still added to loadedAds and can be picked by getChosenAd,
        // but does not end the current load.
        if (adPlatform.requestId != this.requestId && requestIdCheck) { // 判断是否为本次请求的回调
            LogUtils.v(TAG, "ad platform: " + adPlatform.name + " load success, but not match requestID, might be an ongoing load after timeout triggered");
            loadedAds.add(adPlatform);
            checkPending();
            return;
        }
        LogUtils.v(TAG, "ad platform: " + adPlatform.name + " load success");
        loadedAds.add(adPlatform);
        try {
            if (platformStatus.containsKey(adPlatform.name)) {
                platformStatus.put(adPlatform.name, true);
            }
        } catch (Exception e) {
            LogUtils.w("APBaseAD", "callbackSpecificPlatformSuccess", e);
        }
        pendingPlatforms.remove(adPlatform.name);
        // 已经终止不能给成功，或者已经成功回调过了
        if (succeeded || (terminated && autoReload)) {
            checkPending();
            return;
        }
        // Set before onLoadSuccess runs its callbacks.
        succeeded = true; // 标记此次加载请求已成功，走成功回调了。
        onLoadSuccess();
        checkPending();
    }

    private void checkPending() {
        pendingPlatforms.size();
    }

    /**
     * Does nothing without a listener; every non-null typed listener is told. A video listener
     * receives showComplete as its close signal. Banner listeners have no close callback.
     */
    public final void notifyClose() {
        if (!hasListener()) {
            return;
        }
        // A splash listener receives dismiss as its close signal.
        String currentSlotID = getSlotID();
        if (listener.interstitialListener != null) {
            listener.interstitialListener.close(this, currentSlotID);
        }
        if (listener.splashListener != null) {
            listener.splashListener.dismiss(this, currentSlotID);
        }
        if (listener.incentivizedListener != null) {
            listener.incentivizedListener.showComplete();
        }
    }

    /**
     * 广告展示的平台信息回调后的统计方法
     */
    public final void onPlatformClick(ADPlatform adPlatform) {
        // 进行上报
        reportEvent(adPlatform.name, adPlatform.params.slotId, ADEvent.AD_EVENT_CLICK);
        // Both the platform click and the slot click are reported before any listener or fallback
        // runs.
        reportSlotEvent(ADEventForSlot.AD_EVENT_CLICK);
        if (hasListener()) {
            String currentSlotID = getSlotID();
            if (listener.bannerListener != null) {
                listener.bannerListener.click(this, currentSlotID);
            }
            if (listener.splashListener != null) {
                listener.splashListener.clicked(this, currentSlotID);
            }
            if (listener.interstitialListener != null) {
                listener.interstitialListener.click(this, currentSlotID);
            }
            if (listener.nativeListener != null) {
                listener.nativeListener.click(this, currentSlotID);
            }
            if (listener.incentivizedListener != null) {
                listener.incentivizedListener.clicked();
            }
        } else {
            onClickFallback();
        }
    }

    /**
     * 需要进行点击回调的降级方法，供子类实现
     */
    protected void onClickFallback() {
    }

    public final void notifyError(String error) {
        // Without a listener the show error is dropped.
        if (hasListener()) {
            listener.notifyShowFailed(this, getSlotID(), error);
        }
    }

    private void notifyShow() {
        String currentSlotID = getSlotID();
        // Only an interstitial listener has a show callback here.
        if (listener.interstitialListener != null) {
            listener.interstitialListener.show(this, currentSlotID);
        }
    }

    /**
     * 按填充模式从已加载的平台中挑选出用于展示的平台
     */
    public final ADPlatform getChosenAd() {
        // The pick is cached until removeLoadedAd clears it. fillMode is read at pick time, so the
        // mode of the latest startLoad applies. If two loaded entries share a name, the first one
        // wins. Null is returned when the picker's name matches no entry.
        if (chosenAd != null) {
            return chosenAd;
        } else if (loadedAds == null || loadedAds.size() == 0) {
            // 没有加载成功的平台
            return null;
        } else {
            // The pairs keep loadedAds' order and use each ADPlatform's own weight field, not its
            // params weight.
            WeightedItem[] array = new WeightedItem[loadedAds.size()];
            for (int i = 0; i < array.length; i++) {
                array[i] = new WeightedItem(loadedAds.get(i).name, loadedAds.get(i).weight);
            }
            LogUtils.i(TAG, "ad fill mode : " + fillMode);
            String chosen;
            if (fillMode == 2) {
                /**按照权重列表返回，即选择了权重最高的平台广告数据*/
                chosen = AdPriorityUtils.selectTop(array);
            } else {
                chosen = WeightedPicker.pickWeighted(array);
            }
            for (ADPlatform platform : loadedAds) {
                if (platform.name.equals(chosen)) {
                    chosenAd = platform;
                    LogUtils.v(TAG, "picked ad platform from loaded list is: " + chosen);
                    chosedAdName = platform.name;
                    return platform;
                }
            }
            return null;
        }
    }

    public final void removeLoadedAd(ADPlatform ad) {
        // Clearing the cached pick makes the next getChosenAd choose again among the remaining
        // ads. loaded stays true, so once the list is empty showAd2 returns early through its null
        // check.
        loadedAds.remove(ad);
        chosenAd = null;
    }

    /**
     * 重新尝试广告加载
     *
     * @param error 导致加载重试的错误信息
     */
    private void retryLoad(String error) {
        // retryCount is decremented before the check: 1 becomes 0 and the load fails, while 2
        // becomes 1 and a reload is queued after retryInterval * 1000 ms.
        this.loading = false;
        retryCount--;
        if (retryCount <= 0) {
            notifyLoadFailed(error);
        } else {
            LogUtils.i(TAG, "load retry, left retry count:" + retryCount);
            if (reloadHandler != null) {
                reloadHandler.sendEmptyMessageDelayed(MSG_RELOAD, retryInterval * 1000);
            }
        }
    }

    /**
     * 供内部调用
     */
    private boolean isRetriesExhausted() {
        if (retryCount <= 0) return true;
        else return false;
    }

    /**
     * 供子类调用
     * 自动间隔时间进行重新加载
     */
    protected void reloadDelayed() {
        // Removing first keeps one reload queued at most. resetState does not clear loading, so if
        // a load is still running when the message fires, startLoad returns early.
        resetState();
        if (reloadHandler != null) {
            reloadHandler.removeMessages(MSG_RELOAD);
            reloadHandler.sendEmptyMessageDelayed(MSG_RELOAD, retryInterval * 1000);
        }
        LogUtils.i(TAG, "reset state and send reload msg with delay: " + retryInterval * 1000);
    }

    /**
     * 供子类调用
     * 按指定间隔时间进行重新加载
     *
     * @param interval 重新加载的延迟时间，单位为秒
     */
    protected final void reloadWithDelay(int interval) {
        // interval is in seconds: 5 queues the reload after 5000 ms.
        resetState();
        if (reloadHandler != null) {
            reloadHandler.removeMessages(MSG_RELOAD);
            reloadHandler.sendEmptyMessageDelayed(MSG_RELOAD, interval * 1000);
        }
        LogUtils.i(TAG, "reset state and send reload msg with delay: " + interval * 1000);
    }

    /**
     * 重新加载广告，重新恢复状态位，不会被延迟发送
     */
    public final void reloadNow() {
        // The message is only posted, so startLoad runs on a later turn of the handler's looper, not
        // inside this call.
        resetState();
        // After destroy the handler is null, so no reload is queued, though resetState has still
        // run.
        if (reloadHandler != null) {
            reloadHandler.removeMessages(MSG_RELOAD);
            reloadHandler.sendEmptyMessage(MSG_RELOAD);
        }
        LogUtils.i(TAG, "reset state and send reload msg without delay.");
    }

    /**
     * 供内部调用
     */
    private List<ADPlatform> getLoadedAds() {
        return loadedAds;
    }


    /**
     * 加载成功后要执行的逻辑
     */
    private void onLoadSuccess() {
        // When the timer is kept, RequestTimer.onFinish later finds loadedAds non-empty and calls
        // onLoadInternal.
        if (timerCancelOnLoad) {
            cancelRequestTimer();
        }
        // retryCount is zeroed; resetState restores it from the config.
        this.retryCount = 0;
        this.loading = false;
        this.loaded = true; // 加载完毕的状态位
        LogUtils.v(TAG, "ad load success, loaded platform now is：" + loadedAds);
        if (hasListener()) {
            // 异步回调
            String currentSlotID = getSlotID();
            // Each non-null typed listener is told; the splash listener is not called here.
            if (listener.bannerListener != null) {
                listener.bannerListener.success(this, currentSlotID);
            }
            if (listener.interstitialListener != null) {
                listener.interstitialListener.success(this, currentSlotID);
            }
            if (listener.nativeListener != null) {
                listener.nativeListener.success(this, currentSlotID);
            }
            if (listener.incentivizedListener != null) {
                listener.incentivizedListener.loadSuccess();
            }
        } else {
            // 降级成功回调
            onLoadSuccessFallback();
        }
        // The slot fill event is reported after the callbacks and timestamp.
        lastLoadTime = System.currentTimeMillis();
        reportSlotEvent(ADEventForSlot.AD_EVENT_FILL);
    }

    /**
     * 没有监听时加载成功的回调，供子类重写
     */
    protected void onLoadSuccessFallback() {
    }

    /**
     * 供内部调用
     */
    private static Context getContext() {
        return APCore.getContext();
    }

    /**
     * 外部获取slotID的唯一途径，请使用 annotation 注解防止被混淆
     */
    @Keep
    public String getSlotID() {
        return slotID;
    }

    /**
     * 供内部调用
     */
    private ListenerDispatcher getListener() {
        return listener;
    }

    /**
     * 外部销毁广告类的唯一途径，请使用 annotation 注解防止被混淆
     */
    @Keep
    public void destroy() {
        // With the flag set, showAd2 reports INSTANCE_DESTROYED instead of showing. Dropping the
        // handler cancels the queued reload and stops later ones.
        this.destroyed = true; // 将状态位置为已销毁
        try {
            if (reloadHandler != null) {
                reloadHandler.removeMessages(MSG_RELOAD);
                reloadHandler = null;
            }
        } catch (Exception e) {
        }
        onDestroyInternal();
    }

    /**
     * 销毁时的回调，供子类重写
     */
    protected void onDestroyInternal() {
    }

    /**
     * 供内部调用
     */
    private long getLastLoadTime() {
        return lastLoadTime;
    }

    /**
     * 处理自动重新加载的消息
     */
    public final class ReloadHandler extends Handler {
        @Override
        public final void handleMessage(Message message) {
            switch (message.what) {
                case MSG_RELOAD:
                    LogUtils.i(TAG, "handle reload msg.");
                    startLoad();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 广告类型枚举
     */
    public enum ADType {
        /**
         * These strings are compared with adType, including the slot type read from the config;
         * the video type's string is "incentivized".
         */
        AD_TYPE_BANNER("banner"),
        AD_TYPE_INTERSTITIAL("interstitial"),
        AD_TYPE_SPLASH("splash"),
        AD_TYPE_NATIVE("native"),
        AD_TYPE_VIDEO("incentivized");


        public String value;

        ADType(String val) {
            this.value = val;
        }

        private String getValue() {
            return value;
        }

    }

    /**
     * 单个平台的广告事件
     */
    public enum ADEvent {
        /**
         * Each value is sent as the "event" field by reportEvent.
         */
        AD_EVENT_REQUEST("request"),                // 广告请求
        AD_EVENT_FILL("fill"),                          // 广告填充
        AD_EVENT_IMPRESSION("impression"),              // 广告展示
        AD_EVENT_CLICK("click"),                        // 广告被点击
        AD_EVENT_VIDEO_START("video_start"),            // 视频播放开始
        AD_EVENT_VIDEO_SKIP("video_skip"),              // 视频跳过
        AD_EVENT_VIDEO_COMPLETE("video_complete"),      // 视频播放完成
        AD_EVENT_RENDER("render");                      // 渲染完成

        String value;

        ADEvent(String val) {
            this.value = val;
        }

        private String getValue() {
            return value;
        }
    }

    /**
     * 平台加载广告所需的参数
     */
    public static final class ADParams {
        public String appId;
        /**
         * Holds the platform's placement id read under its placement key, not this ad's slotID.
         */
        public String slotId;
        public int weight;
        public int assetsType;

        public ADParams(String appId, String slotId, int weight, int assetsType) {
            this.appId = appId;
            this.slotId = slotId;
            this.weight = weight;
            this.assetsType = assetsType;
        }

        private String getAppId() {
            return appId;
        }

        private String getSlotId() {
            return slotId;
        }

        private int getWeight() {
            return weight;
        }

        /**
         * Example: appId "", slotId "p1", weight 1 gives true; the same with weight 0 gives false.
         */
        public final boolean isValid() {
            // appID 或者 pid 不为空
            // 广告的优先级别 weight > 0
            if (((appId != null && !appId.equals("")) || (slotId != null && !slotId.equals(""))) && weight > 0)
                return true;
            else return false;
        }

        private int getAssetsType() {
            return assetsType;
        }

        @Override
        public final String toString() {
            return "ADParams{" +
                    "appID='" + appId + '\'' +
                    ", slotID='" + slotId + '\'' +
                    ", weight=" + weight +
                    ", assetsType='" + assetsType + '\'' +
                    '}';
        }
    }

    public static final class ConfigKeys {
        /**
         * Names of the config entries holding a platform's app id, placement id, weight and assets
         * type, as chosen by getAdSdkConfig.
         */
        String appIdKey;
        String placementKey;
        String placementWeightKey;
        String assetsTypeKey;

        public ConfigKeys(String appIdKey, String placementKey, String placementWeightKey, String assetsTypeKey) {
            this.appIdKey = appIdKey;
            this.placementKey = placementKey;
            this.placementWeightKey = placementWeightKey;
            this.assetsTypeKey = assetsTypeKey;
        }

        /**
         * Used for "appicplay": no app id key and a blank assets type key.
         */
        private static ConfigKeys of(String placementKey, String placementWeightKey) {
            return new ConfigKeys(null, placementKey, placementWeightKey, "");
        }

        private static ConfigKeys of(String appIdKey, String placementKey, String placementWeightKey, String assetsTypeKey) {
            return new ConfigKeys(appIdKey, placementKey, placementWeightKey, assetsTypeKey);
        }

        private String getAppIdKey() {
            return appIdKey;
        }

        private String getPlacementKey() {
            return placementKey;
        }

        private String getPlacementWeightKey() {
            return placementWeightKey;
        }

        private String getAssetsTypeKey() {
            return assetsTypeKey;
        }
    }

    /**
     * 广告平台的实体类，找到广告时创建，并传递给业务层
     */
    public static final class ADPlatform {
        int weight;
        public String name;
        public Object ad;
        /**
         * Compared with the owning ad's requestId to tell whether a callback belongs to the
         * current load; weight feeds getChosenAd.
         */
        String requestId;
        public ADParams params;

        public ADPlatform(int weight, String name, Object ad, String requestId, ADParams params) {
            this.weight = weight;
            this.name = name;
            this.ad = ad;
            this.requestId = requestId;
            this.params = params;
        }

        private int getWeight() {
            return weight;
        }

        private String getName() {
            return name;
        }

        private Object getAd() {
            return ad;
        }

        private String getRequestId() {
            return requestId;
        }

        private ADParams getParams() {
            return params;
        }

        @Override
        public final String toString() {
            return "ADPlatform{" +
                    "weight=" + weight +
                    ", name='" + name + '\'' +
                    ", ad=" + ad +
                    ", requestID=" + requestId +
                    ", adParams=" + params +
                    '}';
        }
    }

    /**
     * 广告位整体的事件枚举
     */
    public enum ADEventForSlot {
        /**
         * 广告申请
         */
        AD_EVENT_REQUEST("slot_request"),
        /**
         * 广告填充
         */
        AD_EVENT_FILL("slot_fill"),
        /**
         * 广告展示
         */
        AD_EVENT_IMPRESSION("slot_impression"),
        /**
         * 广告被点击
         */
        AD_EVENT_CLICK("slot_click"),
        /**
         * 视频播放开始
         */
        AD_EVENT_VIDEO_START("slot_video_start"),
        /**
         * 视频广告跳过事件
         */
        AD_EVENT_VIDEO_SKIP("slot_video_skip"),
        /**
         * 视频播放结束时
         */
        AD_EVENT_VIDEO_COMPLETE("slot_video_complete"),
        /**
         * 广告渲染完成
         */
        AD_EVENT_RENDER("slot_render");

        /**
         * Each value is sent as the "event" field by reportSlotEvent.
         */
        String value;

        ADEventForSlot(String val) {
            this.value = val;
        }

        private String getValue() {
            return value;
        }
    }
}
