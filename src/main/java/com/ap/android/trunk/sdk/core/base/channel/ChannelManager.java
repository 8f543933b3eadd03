/*
 * Keeps one process-wide manager that reads a channel plug-in description from an asset file and
 * loads that plug-in. init must run first: it parses the asset once into a ChannelBean, and until
 * then getInstance returns null. load then builds the Channel from the bean, runs its load, and
 * keeps it for getChannel.
 */
package com.ap.android.trunk.sdk.core.base.channel;

import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.ap.android.trunk.sdk.core.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道管理器
 */
@Keep
public class ChannelManager {

    private static volatile ChannelManager instance;
    private static final String CHANNEL_CONFIG = "channel_config.appic";

    private static String TAG = "CHANNEL_MANAGER";
    private ChannelBean bean;

    private Channel channel = null;

    /**
     * Double-checked locking on the volatile field creates the instance once, and the context is
     * used only on that first call.
     */
    public static ChannelManager init(Context context) {
        if (instance == null) {
            synchronized (ChannelManager.class) {
                if (instance == null) {
                    instance = new ChannelManager(context);
                }
            }
        }

        return instance;
    }

    private ChannelManager(Context context) {
        parserConfig(context, CHANNEL_CONFIG);
    }

    public static ChannelManager getInstance() {
        return instance;
    }

    /**
     * Leaves bean null when the asset is empty or is not valid JSON; then load does nothing and
     * getChannelName returns null. Missing keys become empty strings through optString, so a file
     * without class_name gives a bean that never builds a channel.
     */
    private void parserConfig(Context context, String assetsPath) {
        String content = Tools.readAssetsFile(context, assetsPath);
        if (TextUtils.isEmpty(content)) {
            LogUtils.i(TAG, assetsPath + " context is empty.");
            return;
        }
        LogUtils.v(TAG, "channel config content : " + content);
        try {
            JSONObject object = new JSONObject(content);
            bean = new ChannelBean();
            bean.channelName = object.optString("channel_name");
            bean.className = object.optString("class_name");
            bean.description = object.optString("description");
            bean.version = object.optString("version");
        } catch (JSONException e) {
            LogUtils.w(TAG, e.toString());
        }

    }

    /**
     * Each call builds a new Channel and replaces the stored one only after its load returns, so
     * an exception from load keeps the previous channel.
     */
    public void load() {
        if (bean == null) {
            return;
        }

        final Channel chanel = bean.createChannel();
        if (chanel != null) {
            chanel.load();
            this.channel = chanel;
        }

    }

    /**
     * Reads the asset directly and needs no instance, so it works before init.
     */
    public static boolean exists(Context context) {
        return Tools.exists(context, CHANNEL_CONFIG);
    }

    public Channel getChannel() {
        return channel;
    }

    public String getChannelName() {
        return bean == null ? null : bean.channelName;
    }
}
