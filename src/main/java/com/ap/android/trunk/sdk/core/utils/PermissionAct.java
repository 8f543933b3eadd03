/*
 * Shows an invisible activity that asks for phone-state and external-storage permissions and
 * closes itself once the request is answered. start launches it in a new task with a type extra.
 * onCreate makes the window transparent, and dispatchType routes that type to the permission
 * request. The system result is forwarded to PermissionManager from onRequestPermissionsResult,
 * and both of its callbacks finish the activity.
 */
package com.ap.android.trunk.sdk.core.utils;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Window;
import android.view.WindowManager;

public class PermissionAct extends Activity {
    /**
     * The only handled type, and also the value used when the extra is absent.
     */
    private static final int TYPE_PERMISSION = 0;
    private static final String TAG = "PermissionAct";

    /**
     * Created in onCreate before dispatch, so it exists when the system result arrives.
     */
    private PermissionManager permissionManager;
    private Intent intent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // Alpha 0 hides the activity so that only the system permission dialog is visible.
        windowParams.alpha = 0.0f;
        window.setAttributes(windowParams);
        intent = getIntent();
        permissionManager = new PermissionManager();
        if (getIntent() != null) {
            dispatchType();
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, PermissionAct.class);
        // Needed because context may not be an Activity, for example an application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", TYPE_PERMISSION);
        context.startActivity(intent);
    }

    private void dispatchType() {
        try {
            // An unknown type falls through the switch and leaves the activity open; any exception
            // during dispatch closes it.
            switch (intent.getIntExtra("type", TYPE_PERMISSION)) {
                case TYPE_PERMISSION:
                    requestPermissions();
                    break;
            }
        } catch (Exception e) {
            finish();
        }
    }

    private void requestPermissions() {
        // Runtime permission requests exist only from Android 6.0; on older versions permissions
        // are granted at install, so the activity closes at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionManager.checkPermissions(this, new PermissionManager.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            LogUtils.v(TAG, "APSDK permission authorization succeeded.");
                            finish();
                        }

                        @Override
                        public void onDenied() {
                            LogUtils.v(TAG, "APSDK permission authorization failed.");
                            finish();
                        }
                    },
                    permission.READ_PHONE_STATE,
                    permission.WRITE_EXTERNAL_STORAGE);
        } else {
            finish();
        }
    }

    /**
     * Hands the answer to the PermissionManager that asked, whose callbacks close this activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            setIntent(intent);
            // Only the stored intent is replaced; dispatchType does not run again, so a new type
            // has no effect here.
            this.intent = intent;
        } catch (Exception e) {
            LogUtils.w(TAG, "", e);
        }
    }

}
