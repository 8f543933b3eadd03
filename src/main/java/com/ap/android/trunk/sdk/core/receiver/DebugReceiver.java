/*
 * Handles debug broadcasts whose data URI picks an action by its scheme: "display" shows a
 * full-screen overlay with the stored config named by the URI host, "log" turns SDK logging on or
 * off, and "debug" opens APCoreDebugActivity. onReceive drops any broadcast that arrives within
 * 500 ms of the last accepted one. handleIntent then stores the receiving context in a field that
 * every later helper and click listener reads. The overlay path checks the draw-over-apps
 * permission on Android M and above, and opens the settings screen instead of the window when that
 * permission is missing.
 */
package com.ap.android.trunk.sdk.core.receiver;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ap.android.trunk.sdk.core.activity.APCoreDebugActivity;
import com.ap.android.trunk.sdk.core.utils.APConfig;
import com.ap.android.trunk.sdk.core.utils.ConfigHandler;
import com.ap.android.trunk.sdk.core.utils.IdentifierGetter;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

public class DebugReceiver extends BroadcastReceiver {
    private static final String TAG = "DebugReceiver";
    /**
     * Static, so it is shared by all receiver instances; holds the time in milliseconds of the
     * last broadcast that passed the debounce.
     */
    public static long lastReceiveTime = 0;
    /**
     * Assigned on every handled broadcast and read later by the overlay's click listeners, so it
     * must be set before any helper runs.
     */
    private Context context;
    @Override
    public void onReceive(Context context, Intent intent) {
        long currTimestamp = System.currentTimeMillis();
        // Debounce: with lastReceiveTime at 1000, a broadcast at 1400 is dropped because 400 <
        // 500, while one at 1500 passes. The first check lets a broadcast through when the clock
        // has gone backwards, instead of blocking until the clock catches up.
        if (currTimestamp >= lastReceiveTime && currTimestamp - lastReceiveTime < 500) {
            return;
        }
        lastReceiveTime = currTimestamp;
        handleIntent(context, intent);
    }

    private void handleIntent(Context context, Intent intent) {
        Log.i(TAG, "handleBroadcast: " + intent.getData());
        this.context = context;
        Uri uri = intent.getData();
        // Without data or a scheme there is no command to dispatch, so the broadcast is ignored.
        if (uri == null || uri.getScheme() == null) {
            return;
        }
        String str= uri.getHost();
        String scheme = uri.getScheme();
        // Schemes are compared case-sensitively and each is checked on its own; an unknown scheme
        // does nothing.
        if (scheme.equals("display")) {
            showDisplay(str);
        }

        if (scheme.equals("log")) {
            setLogSwitch(str);
        }
        if (scheme.equals("debug")) {
            openDebugActivity();
        }
    }

    /**
     * 打开debug的入口界面
     */
    private void openDebugActivity() {
        Intent intent = new Intent(context, APCoreDebugActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required because the receiver's context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 设置log开关
     * @param logSwitch 开关值
     */
    private static void setLogSwitch(String logSwitch) {
        // Only the exact string true turns logging on; any other host, including a null one, turns
        // it off.
        if ("true".equals(logSwitch)) {
            LogUtils.logSwitch(true);
        } else {
            LogUtils.logSwitch(false);
        }
    }

    /**
     * 展示指定的config
     * @param configStr config的名称
     */
    private void showDisplay(String configStr) {
        // Before Android M the overlay permission is granted at install, so the check only runs
        // from M on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {
                Toast.makeText(context, "勾选允许显示在其他应用上，勾选之后重新发送命令", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                // No window is shown in this case; the command has to be sent again after the
                // permission is granted.
                return;
            }
        }

        showConfigWindow(configStr);
    }

    /**
     * 展示指定的config
     * @param configStr config的名称
     */
    private void showConfigWindow(final String configStr) {
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The layout and view ids are resolved by name at run time through IdentifierGetter.
        final View debugView = View.inflate(context, IdentifierGetter.getLayoutIdentifier(context, "appicplay_sdk_config"), null);
        final Button closeBtn = (Button) debugView.findViewById(IdentifierGetter.getIDIdentifier(context, "ap_sdk_closeBtn"));
        final Button jsonBtn = (Button) debugView.findViewById(IdentifierGetter.getIDIdentifier(context, "ap_sdk_jsonBtn"));
        final TextView textView = (TextView) debugView.findViewById(IdentifierGetter.getIDIdentifier(context, "ap_sdk_textView"));
        final TextView titleView = (TextView) debugView.findViewById(IdentifierGetter.getIDIdentifier(context, "ap_sdk_titleView"));
        titleView.setText(configStr);

        // The config is looked up by the name from the URI; when it is empty, the text view shows
        // a not-found message with that name instead.
        final APConfig config = ConfigHandler.getConfig(context, configStr);
        if (config.isNotEmpty()) {
            textView.setText(config.toString());
        } else {
            textView.setText("没找到<" + configStr + ">对应的config文件");
        }

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removing the view from the window manager is what closes the overlay.
                windowManager.removeView(debugView);
            }
        });
        jsonBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the config JSON, opens an external web page in a new task where it can be
                // pasted, and then removes the overlay.
                copyConfigToClipboard(configStr, config);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("https://jsonformatter.curiousconcept.com/#"));
                context.startActivity(intent);
                windowManager.removeView(debugView);
            }
        });
        // Tapping the text copies the config without closing the window.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyConfigToClipboard(configStr, config);
            }
        });

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        // From Android O overlays must use TYPE_APPLICATION_OVERLAY; older releases use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // The window fills the screen and stays until the close or json button removes it.
        windowManager.addView(debugView, params);
    }

    /**
     * 复制config内容到剪切板
     * @param configName config的key
     * @param config config的值
     */
    private void copyConfigToClipboard(String configName, APConfig config) {
        ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is the config name, and the text is the raw JSON object as a string
        // rather than the config's toString shown in the window.
        ClipData thisData = ClipData.newPlainText(configName, config.getConfigObject().toString());
        clip.setPrimaryClip(thisData);
    }
}
