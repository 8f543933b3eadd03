package com.ap.x.t.d.core;

import com.ap.x.t.d.m.FileNames;
import com.ap.x.t.ipc.core.ServiceRegistry;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Local settings of one product id: where its files are kept.
 */
public final class AppSettings {
    private static final Map<String, AppSettings> instances = new HashMap<>();

    private final String productId;

    private AppSettings(String productId) {
        this.productId = productId;
    }

    public static synchronized AppSettings getInstance(String productId) {
        AppSettings settings = instances.get(productId);
        if (settings == null) {
            settings = new AppSettings(productId);
            instances.put(productId, settings);
        }
        return settings;
    }

    /**
     * The product's template folder: files/ap_x_t_tmpl/<product id> in the app's own storage.
     */
    public String getTemplateDir() {
        File root = new File(ServiceRegistry.getAppContext().getFilesDir(), "ap_x_t_tmpl");
        return new File(root, FileNames.getSafeName(String.valueOf(productId))).getAbsolutePath();
    }
}
