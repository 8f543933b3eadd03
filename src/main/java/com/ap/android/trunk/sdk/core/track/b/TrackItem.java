/*
 * Holds one tracking record as four public string fields that TrackSPManager reads and writes
 * directly when it saves items to stored JSON and loads them back; the getters and setters are
 * private.
 */
package com.ap.android.trunk.sdk.core.track.b;

/**
 * 存储上报的数据结构
 */
public final class TrackItem {

    public String domain;//上报的域名

    public String code;//上报的状态码

    public String payload;//属性信息

    public String timestamp;//上报时间

    private String getDomain() {
        return this.domain;
    }

    private void setDomain(String domain) {
        this.domain = domain;
    }

    private String getCode() {
        return this.code;
    }

    private void setCode(String code) {
        this.code = code;
    }

    private String getPayload() {
        return this.payload;
    }

    private void setPayload(String payload) {
        this.payload = payload;
    }

    private String getTimestamp() {
        return this.timestamp;
    }

    private void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // The timestamp appears under the label ts, the same key TrackSPManager uses when storing
        // it.
        return "TrackItem{" +
                ", domain='" + domain + '\'' +
                ", code='" + code + '\'' +
                ", payload='" + payload + '\'' +
                ", ts='" + timestamp + '\'' +
                '}';
    }
}
