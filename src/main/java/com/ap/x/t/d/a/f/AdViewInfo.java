package com.ap.x.t.d.a.f;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The version info of the templates: {"version": "...", "files": [{"name": "..."}, ...]}.
 */
public class AdViewInfo {
    public String version;
    private List<FileEntry> files;

    /**
     * Null for a null object; a missing "files" list leaves getFiles() null.
     */
    public static AdViewInfo parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        AdViewInfo info = new AdViewInfo();
        info.version = json.optString("version", null);
        JSONArray array = json.optJSONArray("files");
        if (array != null) {
            info.files = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    FileEntry entry = new FileEntry();
                    entry.name = item.optString("name", null);
                    info.files.add(entry);
                }
            }
        }
        return info;
    }

    /**
     * Valid when it has a version and a file list.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(version) && files != null;
    }

    public List<FileEntry> getFiles() {
        return files;
    }

    /**
     * The info in the form parse reads; null if it cannot be written.
     */
    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("version", version);
            if (files != null) {
                JSONArray array = new JSONArray();
                for (FileEntry entry : files) {
                    array.put(new JSONObject().put("name", entry.name));
                }
                json.put("files", array);
            }
            return json.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static class FileEntry {
        public String name;
    }
}
