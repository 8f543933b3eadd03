/*
 * Holds the settings of one wrapped ad platform and turns class names into live objects by
 * reflection. createSdk builds an AdSDK from the stored className with its no-argument
 * constructor. The static createAd builds an Ad from a given class name, trying a static
 * getInstance method first and falling back to the constructor. Both log and return null instead
 * of throwing when the class is missing or cannot be made, and both stamp the wrapped platform
 * name on what they return.
 */
package com.ap.android.trunk.sdk.core.base.ad;

import android.text.TextUtils;

import com.ap.android.trunk.sdk.core.utils.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class AdBean {
    private static final String LOG_TAG = "AdBean";
    /**
     * Package-private, so same-package code can fill these directly; all are plain strings, weight
     * included, and any may be null.
     */
    String wrappedSdkName,
    appId,
    placementId,
    weight,
    videoKey,
    nativeKey,
    className;

    private AdBean setWrappedSdkName(String s) {
        wrappedSdkName = s;
        return this;
    }

    private String getWrappedSdkName() {
        return wrappedSdkName;
    }

    private void setAppId(String s) {
        appId = s;
    }

    private void setPlacementId(String s) {
        placementId = s;
    }

    private void setWeight(String s) {
        weight = s;
    }

    private AdBean setClassName(String s) {
        className = s;
        return this;
    }

    private String getAppId() {
        return appId;
    }

    private String getPlacementId() {
        return placementId;
    }

    private String getWeight() {
        return weight;
    }

    private String getVideoKey() {
        return videoKey;
    }

    private String getNativeKey() {
        return nativeKey;
    }

    private void setVideoKey(String s) {
        videoKey = s;
    }

    private void setNativeKey(String s) {
        nativeKey = s;
    }

    /**
     * Returns null when className is null or empty, when the class cannot be found, or when it
     * cannot be instantiated; the wrapped name is set only on a created instance.
     */
    public final AdSDK createSdk() {
        AdSDK sdk = null;

        Class<?> sdkClass = null;
        String className = this.className;
        if (!TextUtils.isEmpty(className)) {
            try {
                sdkClass = Class.forName(className);
            } catch (ClassNotFoundException e) {
                LogUtils.w(LOG_TAG, e.toString());
            }
            if (null != sdkClass) {
                try {
                    sdk = (AdSDK) sdkClass.newInstance();
                } catch (IllegalAccessException e) {
                    LogUtils.w(LOG_TAG, e.toString());
                } catch (InstantiationException e) {
                    LogUtils.w(LOG_TAG, e.toString());
                }
            }
        }

        if (null != sdk) {
            sdk.setWrapperedSDKName(wrappedSdkName);
        }
        return sdk;
    }

    //创建单个广告平台的广告
    public static Ad createAd(String className, String wrapperedSDKName) {

        //注意: 一定要是一个AD
        Class<?> sdkClass = null;
        // A null or empty className returns null at once, without logging anything.
        if (!TextUtils.isEmpty(className)) {
            try {
                sdkClass = Class.forName(className);
            } catch (ClassNotFoundException e) {
                LogUtils.w(LOG_TAG, e.toString());
            }

            Object instance = null;
            if (null != sdkClass) {
                try {
                    // getDeclaredMethod sees only methods declared on this class, not inherited
                    // ones; setAccessible allows a private getInstance, and invoke with a null
                    // target calls it as a static method.
                    Method method = sdkClass.getDeclaredMethod("getInstance");
                    method.setAccessible(true);
                    instance = method.invoke(null);
                } catch (NoSuchMethodException e) {
                    // no singleton method, normal
                    try {
                        // Only this constructor path calls initPlugin; an instance returned by
                        // getInstance is used as it comes.
                        instance = sdkClass.newInstance();
                        ((Ad) instance).initPlugin();
                    } catch (InstantiationException e1) {
                        LogUtils.w(LOG_TAG, e1.toString());
                    } catch (IllegalAccessException e1) {
                        LogUtils.w(LOG_TAG, e1.toString());
                    }
                } catch (IllegalAccessException e) {
                    LogUtils.w(LOG_TAG, e.toString());
                } catch (InvocationTargetException e) {
                    LogUtils.w(LOG_TAG, e.toString());
                }
            }

            Ad ad = null;
            if (null != instance) {
                ad = (Ad) instance;
            }

            // The name is set on every returned ad, so a shared singleton keeps whichever name the
            // latest call passed.
            if (null != ad) {
                ad.setWrappedSdkName(wrapperedSDKName);
            }

            return ad;

        } else {
            return null;
        }
    }
}
