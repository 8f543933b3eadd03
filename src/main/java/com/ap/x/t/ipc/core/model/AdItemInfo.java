package com.ap.x.t.ipc.core.model;

import com.ap.x.t.ipc.core.MaterialMeta;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The ads the server answered for one request.
 */
public final class AdItemInfo {
    public String requestId;
    public List<MaterialMeta> ads;

    /**
     * Reads {"request_id", "ads": [material, ...]}; a material that does not parse is left out.
     */
    public static AdItemInfo parse(JSONObject json) {
        AdItemInfo info = new AdItemInfo();
        info.requestId = json.optString("request_id");
        JSONArray array = json.optJSONArray("ads");
        if (array != null) {
            info.ads = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                MaterialMeta meta = MaterialMeta.parse(array.optJSONObject(i));
                if (meta != null) {
                    info.ads.add(meta);
                }
            }
        }
        return info;
    }
}
