/*
 * Keeps one manager per product id in a static map, created on first request under the class lock.
 * The version flag is volatile, so a write on one thread is seen by other threads. getDir asks
 * AppSettings for the folder path again on every call.
 */
package com.ap.x.t.d.a.m.a.tmpldiff;

import com.ap.x.t.d.core.AppSettings;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The templates of one product id: their folder, and whether a refresh brought a newer version.
 */
class TemplateManager {
    private static final Map<String, TemplateManager> instances = new HashMap<>();

    private volatile boolean versionChanged;

    static synchronized TemplateManager getInstance(String productId) {
        TemplateManager manager = instances.get(productId);
        if (manager == null) {
            manager = new TemplateManager();
            instances.put(productId, manager);
        }
        return manager;
    }

    void setVersionChanged(boolean versionChanged) {
        this.versionChanged = versionChanged;
    }

    static File getDir(String productId) {
        return new File(AppSettings.getInstance(productId).getTemplateDir());
    }
}
