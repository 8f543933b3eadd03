/*
 * Pairs a configuration JSON object with the MD5 string that identifies it, and turns the JSON
 * into a map on request. Emptiness needs both parts, equality looks only at the MD5, and getMap
 * stays null until parse() has run successfully.
 */
package com.ap.android.trunk.sdk.core.utils;

import java.util.Map;

import org.json.JSONObject;

public class APConfig {
    private JSONObject configObject;
    private String configMD5;
    private Map<String, Object> map;

    public APConfig(JSONObject configObject, String configMD5) {
        this.configObject = configObject;
        this.configMD5 = configMD5;

    }

    public Map<String, Object> getMap() {
        return map;
    }

    public JSONObject getConfigObject() {
        return configObject;
    }

    public String getConfigMD5() {
        return configMD5;
    }

    public boolean isNotEmpty() {
        // Both must hold: a JSON object whose text is more than "{}" and a non-empty MD5, so an
        // object with keys but a null MD5 still counts as empty.
        if (configObject != null && !configObject.toString().trim().equals("{}") &&
                configMD5 != null && !configMD5.equals("")) {
            return true;
        } else {
            return false;
        }
    }

    public boolean checkEqual(APConfig another) {
        if (another == null) {
            return false;
        }
        String myMD5 = configMD5;
        String anotherMD5 = another.getConfigMD5();
        // Two null MD5s are equal; otherwise both must be non-null and match after trimming, so "
        // abc" equals "abc", and the JSON bodies are never compared.
        if ((myMD5 == null && anotherMD5 == null) || ((myMD5 != null && anotherMD5 != null) && myMD5.trim().equals(anotherMD5.trim()))) {
            return true;
        } else {
            return false;
        }
    }


    public void parse() {
        try {
            // A failure is swallowed and leaves map at its previous value, which is null if
            // parsing never succeeded.
            map = JSONUtils.toMap(configObject);
        } catch (Exception e) {
        }
    }

    @Override
    public String toString() {
        return "{" +
                "configObject=" + configObject +
                ", configMD5='" + configMD5 + '\'' +
                '}';
    }
}
