package com.cloudtech.ads.core;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the CloudTech ad SDK's entry class (no registry serves it), with the one call the
 * extra module makes. It only logs the slot it was started with.
 */
public class CTService {

    public static void init(Context context, String slotId) {
        Log.i("CTService", "init slot " + slotId);
    }
}
