package com.ap.x.t.ipc.core;

import android.content.Context;

import com.ap.x.t.ipc.AdLoader;
import com.ap.x.t.ipc.core.config.PlacementConfig;
import com.ap.x.t.others.AppContextHolder;

/**
 * Where the network's parts find each other: the server API, the settings, the event reporting
 * and each slot's loader. Everything works on the application context ADManager keeps in
 * AppContextHolder.
 */
public final class ServiceRegistry {
    private static final AdProvider provider = new AdProvider();

    public static Context getAppContext() {
        return AppContextHolder.context;
    }

    public static AdProvider getAdProvider(String slotId) {
        return provider;
    }

    public static AdProvider getAdProvider(Context context) {
        return provider;
    }

    public static PlacementConfig getPlacementConfig(String slotId) {
        return new PlacementConfig(AppContextHolder.context);
    }

    public static PlacementConfig getPlacementConfig(Context context) {
        return new PlacementConfig(AppContextHolder.context);
    }

    /**
     * Events go to the server API.
     */
    public static AdProvider getEventDispatcher(String slotId) {
        return provider;
    }

    public static AdLoader getAdLoader(Context context, String slotId) {
        return new AdLoaderImpl(context.getApplicationContext(), slotId);
    }
}
