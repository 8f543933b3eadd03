/*
 * Parses a JSON response made of a "ret" code and a "data" object holding clickid and dstlink.
 * parse returns a filled bean, or null when the text is not JSON or any of these keys is missing.
 * isSuccess is true only when ret is 0.
 */
package com.ap.android.trunk.sdk.ad.api;

import java.io.Serializable;

import org.json.JSONObject;

public final class DownloadBean {
    /**
     * -1 is only the default before parsing, since a bean that parse returns always has ret read
     * from the JSON.
     */
    int retCode = -1;
    DataBean data;

    public static DownloadBean parse(String str) {
        try {
            JSONObject json = new JSONObject(str);
            // getJSONObject and the getInt and getString calls below throw when a key is missing;
            // that lands in the catch and yields null. Example:
            // {"ret":0,"data":{"clickid":"c1","dstlink":"d1"}} gives retCode 0 with both fields
            // set.
            JSONObject data = json.getJSONObject("data");

            DownloadBean bean = new DownloadBean();
            DownloadBean.DataBean dataBean = new DownloadBean.DataBean();
            bean.data = dataBean;

            bean.retCode = json.getInt("ret");
            dataBean.clickid = data.getString("clickid");
            dataBean.dstlink = data.getString("dstlink");
            return bean;
        } catch (Exception e) {
            return null;
        }
    }

    private boolean isSuccess() {
        return this.retCode == 0;
    }

    private DataBean getData() {
        return this.data;
    }

    public static class DataBean implements Serializable {
        String dstlink;
        String clickid;

        private String getDstlink() {
            return this.dstlink;
        }

        private String getClickid() {
            return this.clickid;
        }

        public String toString() {
            return "DataBean{dstlink='" + this.dstlink + '\'' + ", clickid='" + this.clickid + '\'' + '}';
        }
    }
}
