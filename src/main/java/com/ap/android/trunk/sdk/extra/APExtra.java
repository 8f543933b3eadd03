/*
 * A module that, once its configuration has been fetched, loads ExtraConfig and starts the
 * optional ct and bloody SDKs it enables. It then starts APExtraService when the active or tcode
 * flag is set. init keeps a single instance and destroys any previous one before building a new
 * one. The constructor hook and the activity lifecycle hooks do nothing.
 */
package com.ap.android.trunk.sdk.extra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;

import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.APFuncModule;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.ap.android.trunk.sdk.extra.service.APExtraService;
import com.ap.android.trunk.sdk.extra.utils.ClassChecker;
import com.ap.android.trunk.sdk.extra.utils.ExtraConfig;
import com.blood.a.SimpleService;
import com.cloudtech.ads.core.CTService;

/**
 * 附加模块
 */
public class APExtra extends APFuncModule {
    private static final String LOG_TAG = APExtra.class.getSimpleName();

    private static APExtra instance = null;

    @Keep
    public static void init(Context context, String adslotId, String channelId) {
        // Calling init again destroys the old module first, so only one instance stays live.
        if (instance != null) {
            instance.destroy();
            instance = null;
        }
        instance = new APExtra(context, adslotId, channelId);
    }

    private APExtra(Context context, String adslotId, String channelId) {
        super(context, adslotId, channelId, false);
    }

    @Override
    protected void stuffInConstructor() {

    }

    @Override
    protected void stuffAfterConfigFetched() {
        // The extras start only here, after the module config has been fetched, because initExtras
        // reads ExtraConfig.
        initExtras();

    }

    @Override
    protected String getModuleConfigType() {
        return "ExtraConfig";
    }

    @Override
    protected void activityOnResume(Activity activity) {

    }

    @Override
    protected void activityOnPause(Activity activity) {

    }

    private static void initExtras() {
        // 按配置初始化附加 SDK, 并按需启动服务
        ExtraConfig config = ExtraConfig.load(APCore.getContext());

        // Master switch: when it is off, neither SDK nor the service starts.
        if (!config.isExtraEnabled()) {
            return;
        }
        initCt(config);
        initBloody(config);


        // The service starts if either flag is set; a failure from startService is only logged,
        // and the SDK initialization above has already happened.
        if (config.isActiveEnabled() || config.isTcodeEnabled()) {
            try {
                Intent intent = new Intent(APCore.getContext(), APExtraService.class);
                APCore.getContext().startService(intent);
            } catch (Exception e) {
                LogUtils.w(LOG_TAG, "", e);
            }
        }

    }

    private static void initCt(ExtraConfig config) {
        if (config.isCtEnabled()) {

            String ctSlotId = config.getCtSlot();
            // A null or empty slot skips init, and the class is looked up by name so
            // CTService.init runs only when that class is present.
            if (ctSlotId != null &&
                    !ctSlotId.equals("") &&
                    ClassChecker.isClassAvailable("com.cloudtech.ads.core.CTService")) {

                LogUtils.i(LOG_TAG, "init ct...");
                CTService.init(APCore.getContext(), ctSlotId);
            }
        }
    }

    private static void initBloody(ExtraConfig config) {
        if (config.isBloodyEnabled()) {

            String bloodyId = config.getBloodyAppId();
            // All four conditions must hold; with no current Activity the init is skipped, and
            // nothing in this code tries it again.
            if (bloodyId != null &&
                    !bloodyId.equals("") &&
                    ClassChecker.isClassAvailable("com.blood.a.SimpleService") &&
                    APCore.getActivity() != null) {
                LogUtils.i(LOG_TAG, "init bloody...");
                SimpleService.init(APCore.getActivity(), bloodyId);
            }
        }
    }

}
