/*
 * Stores one product's templates on disk and caches them in memory. Each template's content is a
 * file named by FileNames.getSafeName in its own dir, and one JSON index in the product folder
 * maps each name to its url, md5, version and dir. The first synchronized call loads the map;
 * after that only save changes it, rewriting the whole index from the map each time.
 */
package com.ap.x.t.d.a.m.a.tmpldiff;

import android.text.TextUtils;

import com.ap.x.t.d.a.f.TemplateInfo;
import com.ap.x.t.d.m.FileNames;
import com.ap.x.t.ipc.util.Logger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stored templates of one product id. Each template's content is the file of its (safe) name
 * in its folder; its url, md5, version and folder are kept by name in templates.json in the
 * product's template folder. Both are read on first use.
 */
class TemplateStore {
    private static final String TAG = "TemplateStore";
    private static final String INDEX_FILE = "templates.json";
    private static final Map<String, TemplateStore> instances = new HashMap<>();

    private final String productId;
    /**
     * Null until load runs; a LinkedHashMap keeps names in the order first seen, so the index is
     * rewritten in that order.
     */
    private Map<String, TemplateInfo> templates;

    private TemplateStore(String productId) {
        this.productId = productId;
    }

    static synchronized TemplateStore getInstance(String productId) {
        TemplateStore store = instances.get(productId);
        if (store == null) {
            store = new TemplateStore(productId);
            instances.put(productId, store);
        }
        return store;
    }

    synchronized TemplateInfo getTemplate(String name) {
        return load().get(name);
    }

    synchronized List<TemplateInfo> getAll() {
        // A copy of the list, so a caller can iterate it while save changes the map; the
        // TemplateInfo objects themselves are shared.
        return new ArrayList<>(load().values());
    }

    /**
     * Writes the content to its file, then the index. A template without a folder goes to the
     * product's template folder.
     */
    synchronized void save(TemplateInfo info) {
        // A template with no name has no file name or index key, so it is dropped without any
        // write.
        if (TextUtils.isEmpty(info.name)) {
            return;
        }
        if (TextUtils.isEmpty(info.dir)) {
            // The default folder is written back onto the caller's object and then recorded in the
            // index.
            info.dir = TemplateManager.getDir(productId).getAbsolutePath();
        }
        try {
            // With null data the content file is not touched; only the index entry is refreshed.
            if (info.data != null) {
                write(new File(info.dir, FileNames.getSafeName(info.name)), info.data);
            }
            load().put(info.name, info);
            JSONObject index = new JSONObject();
            for (TemplateInfo item : templates.values()) {
                index.put(item.name, new JSONObject().put("url", item.url).put("md5", item.md5)
                        .put("version", item.version).put("dir", item.dir));
            }
            write(new File(TemplateManager.getDir(productId), INDEX_FILE), index.toString());
        } catch (Exception e) {
            Logger.error(TAG, "template save error", e);
        }
    }

    private Map<String, TemplateInfo> load() {
        if (templates == null) {
            templates = new LinkedHashMap<>();
            try {
                // A missing index leaves an empty map that still counts as loaded, so the disk is
                // not read again.
                File indexFile = new File(TemplateManager.getDir(productId), INDEX_FILE);
                if (indexFile.isFile()) {
                    JSONObject index = new JSONObject(read(indexFile));
                    for (Iterator<String> names = index.keys(); names.hasNext(); ) {
                        TemplateInfo info = new TemplateInfo();
                        info.name = names.next();
                        JSONObject item = index.getJSONObject(info.name);
                        info.url = item.optString("url", null);
                        info.md5 = item.optString("md5", null);
                        info.version = item.optString("version", null);
                        info.dir = item.optString("dir", null);
                        // Content is looked up in each entry's own dir, not the index folder; a
                        // missing file leaves data null.
                        File dataFile = new File(info.dir, FileNames.getSafeName(info.name));
                        info.data = dataFile.isFile() ? read(dataFile) : null;
                        templates.put(info.name, info);
                    }
                }
            } catch (Exception e) {
                // A failure stops the loading partway; entries read so far stay, and the map is
                // not reloaded.
                Logger.error(TAG, "template load error", e);
            }
        }
        return templates;
    }

    private static String read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Reads until read returns no more bytes, then decodes the text as UTF-8 to match
            // write.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("utf-8");
        } finally {
            in.close();
        }
    }

    private static void write(File file, String text) throws IOException {
        // Parent folders are made first; the result of mkdirs is ignored, so a failure shows up as
        // the exception from FileOutputStream.
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes("utf-8"));
        } finally {
            out.close();
        }
    }
}
