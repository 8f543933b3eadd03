/*
 * Debug screen that finds which optional SDK modules are present, lists them in a grid, and opens
 * each module's own debug activity when tapped, next to a panel of SDK and app identifiers.
 * onCreate loads the layout, gives APCore the application context, fills the module list, then
 * binds the views. The grid adapter and the click handler both index the same modules list, so the
 * list's order is the grid's order. Layouts and views are looked up by resource name through
 * IdentifierGetter.
 */
package com.ap.android.trunk.sdk.core.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.IdentifierGetter;
import com.ap.android.trunk.sdk.core.utils.InstalledAppInfo;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class APCoreDebugActivity extends Activity {

    private final static String TAG = "APCoreDebugActivity";

    /**
     * Filled once by loadModules before the adapter is attached; each grid position is an index
     * into this list.
     */
    List<String> modules = new ArrayList<>();
    TextView versionView;
    TextView appIdView;
    TextView channelIdView;
    TextView appVersionView;
    TextView pkgView;
    TextView imeiView;

    @Override

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(IdentifierGetter.getLayoutIdentifier(this, "appicplay_sdk_debug"));
        // Runs before bindViews, which reads the app and channel IDs from APCore to fill the info
        // panel.
        APCore.setContext(getApplicationContext());
        loadModules();
        bindViews();
    }

    /**
     * Adds a module tag only if that module's entry class exists, so with neither class present
     * the grid is empty; PUB is checked first, so it comes first when both exist.
     */
    private void loadModules() {
        if (CoreUtils.isClassExist("com.ap.android.trunk.sdk.pub.APPub")) {
            modules.add("PUB");
        }
        if (CoreUtils.isClassExist("com.ap.android.trunk.sdk.ad.APAD")) {
            modules.add("AD");
        }
    }

    private void bindViews() {
        GridView gridView = (GridView) findViewById(IdentifierGetter.getIDIdentifier(this, "appicplay_sdk_debug_moduleGridView"));
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return modules.size();
            }

            @Override
            public Object getItem(int i) {
                return modules.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                view = getLayoutInflater().inflate(IdentifierGetter.getLayoutIdentifier(APCoreDebugActivity.this, "appicplay_sdk_item_debug"), viewGroup, false);
                TextView moduleNameView = (TextView) view.findViewById(IdentifierGetter.getIDIdentifier(APCoreDebugActivity.this, "item_appicplay_sdk_debug_moduleNameView"));
                moduleNameView.setText(getItem(i).toString());
                return view;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.i(TAG, "onItemClick: goto module: " + modules.get(i));
                Intent intent = new Intent();
                // loadModules only ever adds PUB or AD, so one of the two named cases always sets
                // the target activity, by class name, in this app's package.
                switch (modules.get(i)) {
                    case "PUB":
                        intent.setComponent(new ComponentName(APCoreDebugActivity.this.getPackageName(), "com.ap.android.trunk.sdk.pub.activity.APPubDebugActivity"));
                        break;
                    case "AD":
                        intent.setComponent(new ComponentName(APCoreDebugActivity.this.getPackageName(), "com.ap.android.trunk.sdk.ad.activity.APADDebugActvity"));
                        break;
                    default:
                        break;
                }
                // Until the SDK reports it is initialised, navigation is refused with a short
                // toast. After that, a failed start (for example a module activity missing from
                // the manifest) is logged and shown in a long toast rather than crashing the
                // screen.
                if (APCore.isSdkInit()) {
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        LogUtils.w(TAG, e.toString());
                        Toast.makeText(APCoreDebugActivity.this, "跳转到对应模块的Debug界面出错：" + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(APCoreDebugActivity.this, "sdk还未执行初始化，无法进入测试界面", Toast.LENGTH_SHORT).show();
                }
            }
        });

        versionView = (TextView) findViewById(IdentifierGetter.getIDIdentifier(this, "appicplay_sdk_debug_versionView"));
        appIdView = (TextView) findViewById(IdentifierGetter.getIDIdentifier(this, "appicplay_sdk_debug_appIDView"));
        channelIdView = (TextView) findViewById(IdentifierGetter.getIDIdentifier(this, "appicplay_sdk_debug_channelIDView"));
        appVersionView = (TextView) findViewById(IdentifierGetter.getIDIdentifier(this, "appicplay_sdk_debug_appVersionView"));
        pkgView = (TextView) findViewById(IdentifierGetter.getIDIdentifier(this, "appicplay_sdk_debug_pkgView"));
        imeiView = (TextView) findViewById(IdentifierGetter.getIDIdentifier(this, "appicplay_sdk_debug_imeiView"));

        // The SDK version is a fixed string; the other fields are read at runtime from APCore, the
        // installed package info and the device identifier helper.
        versionView.setText("4.1.0.3");
        appIdView.setText(APCore.getAppID());
        channelIdView.setText(APCore.getChannelID());
        appVersionView.setText(InstalledAppInfo.getVersionName(this, getPackageName()));
        pkgView.setText(getPackageName());
        imeiView.setText(CoreUtils.getIMEI(this));
    }
}
