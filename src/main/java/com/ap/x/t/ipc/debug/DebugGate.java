package com.ap.x.t.ipc.debug;

import android.content.Context;

/**
 * Whether the network runs its video page in a process of its own, reporting back through a
 * callback host. It runs in the app's process, so this is off.
 */
public final class DebugGate {

    public static boolean isEnabled(Context context) {
        return false;
    }
}
