package com.ap.x.t.ipc.core.config;

import com.ap.x.t.ipc.core.ServiceRegistry;

/**
 * 广告请求开关: a slot may be requested unless the settings turn it off.
 */
public final class AdIdValidator {

    public static boolean isEnabled(String slotId) {
        return ServiceRegistry.getPlacementConfig(slotId).isEnabled(slotId);
    }
}
