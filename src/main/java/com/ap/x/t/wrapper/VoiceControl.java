/*
 * Sends broadcasts with one shared action and a boolean "mute" extra, true to mute and false to
 * unmute, for any receivers of that action.
 */
package com.ap.x.t.wrapper;

import android.content.Context;
import android.content.Intent;

/**
 * 广播实现静音，解静音等相关操作.
 */
public final class VoiceControl {
    public static void mute(Context ctx) {
        final String ACTION = "com.ap.x.t.VOICE_CONTROL";
        Intent intent = new Intent(ACTION);
        intent.putExtra("mute", true);
        // Sent through the given context, so ctx must be non-null; neither method waits for or
        // checks any receiver.
        ctx.sendBroadcast(intent);
    }

    public static void unmute(Context ctx) {
        final String ACTION = "com.ap.x.t.VOICE_CONTROL";
        Intent intent = new Intent(ACTION);
        intent.putExtra("mute", false);
        ctx.sendBroadcast(intent);
    }
}
