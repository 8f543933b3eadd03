/*
 * Describes a channel plug-in read from configuration and builds it by reflection. ChannelManager
 * writes the package-private fields directly after parsing JSON, then calls createChannel to get a
 * Channel instance of the named class.
 */
package com.ap.android.trunk.sdk.core.base.channel;

import android.text.TextUtils;

import com.ap.android.trunk.sdk.core.utils.LogUtils;

public final class ChannelBean {
    private static final String TAG = "ChannelBean";
    String channelName;
    /**
     * Fully qualified name of the Channel implementation that createChannel loads; when it is null
     * or empty, no channel is built.
     */
    String className;
    String description;


    String version;

    private String getChannelName() {
        return channelName;
    }

    private void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    private String getClassName() {
        return className;
    }

    private void setClassName(String className) {
        this.className = className;
    }

    private String getDescription() {
        return description;
    }

    private void setDescription(String description) {
        this.description = description;
    }

    private String getVersion() {
        return version;
    }

    private void setVersion(String version) {
        this.version = version;
    }

    @Override
    public final String toString() {
        return "ChannelBean{" +
                "channelName='" + channelName + '\'' +
                ", className='" + className + '\'' +
                ", desc='" + description + '\'' +
                ", version='" + version + '\'' +
                '}';
    }

    /**
     * Loads className with Class.forName and calls its no-argument constructor, so each call
     * returns a new instance. Returns null when className is empty, the class is not found, or it
     * cannot be instantiated or accessed; these failures are only logged. A class that does not
     * implement Channel makes the cast throw ClassCastException, and that exception is not caught
     * here.
     */
    public final Channel createChannel() {

        Class<?> channelClass = null;
        Channel channel = null;

        if (!TextUtils.isEmpty(className)) {
            try {
                channelClass = Class.forName(className);
            } catch (ClassNotFoundException e) {
                LogUtils.w(TAG, e.toString());
            }

            if (channelClass != null) {
                try {
                    channel = (Channel) channelClass.newInstance();
                } catch (InstantiationException e) {
                    LogUtils.w(TAG, e.toString());
                } catch (IllegalAccessException e) {
                    LogUtils.w(TAG, e.toString());
                }
            }
        }


        return channel;
    }


}
