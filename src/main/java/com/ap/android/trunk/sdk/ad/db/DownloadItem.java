/*
 * Holds one row of the "ad" download table as mutable fields that AdDbHelper copies to and from
 * columns. Every field except itemId is public and is read and written directly. itemId is
 * package-private, and all accessor methods are private, so code outside this class cannot call
 * them.
 */
package com.ap.android.trunk.sdk.ad.db;

public final class DownloadItem {
    /**
     * Text form of the _id primary key: null on a new item, and filled by AdDbHelper when it reads
     * rows.
     */
    String itemId;
    public String filePath;
    public String packageName;
    public String downloadId;
    /**
     * conversion, clickId and requestId map to the conversion, clickID and requestID columns.
     */
    public String conversion;
    public String clickId;
    public String requestId;

    public DownloadItem() {
        super();
    }

    private String getRequestId() {
        return this.requestId;
    }

    private void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    private String getItemId() {
        return this.itemId;
    }

    private void setItemId(String itemId) {
        this.itemId = itemId;
    }

    private String getFilePath() {
        return this.filePath;
    }

    private void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    private String getPackageName() {
        return this.packageName;
    }

    private void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    private String getConversion() {
        return this.conversion;
    }

    private void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }

    private void setConversion(String conversion) {
        this.conversion = conversion;
    }

    private String getClickId() {
        return this.clickId;
    }

    private void setClickId(String clickId) {
        this.clickId = clickId;
    }

    /**
     * Returns false for null or an empty string, so an empty value counts as having no click id.
     */
    private boolean hasClickId() {
        return (this.clickId == null || this.clickId.equals("") ? false : true);
    }

    private String getDownloadId() {
        return this.downloadId;
    }

    /**
     * Each value is wrapped in single quotes and nulls print as null, for example
     * DownloadItem{id='3', file='null', pkg='x', downloadID='null', conversion='null',
     * clickID='null', requestID='null'}.
     */
    @Override  // java.lang.Object
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("DownloadItem{id=\'");
        builder.append(this.itemId);
        builder.append('\'');
        builder.append(", file=\'");
        builder.append(this.filePath);
        builder.append('\'');
        builder.append(", pkg=\'");
        builder.append(this.packageName);
        builder.append('\'');
        builder.append(", downloadID=\'");
        builder.append(this.downloadId);
        builder.append('\'');
        builder.append(", conversion=\'");
        builder.append(this.conversion);
        builder.append('\'');
        builder.append(", clickID=\'");
        builder.append(this.clickId);
        builder.append('\'');
        builder.append(", requestID=\'");
        builder.append(this.requestId);
        builder.append('\'');
        builder.append('}');
        return builder.toString();
    }
}
