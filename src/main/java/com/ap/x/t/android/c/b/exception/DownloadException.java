/*
 * Exception for download failures that can cross process boundaries as a Parcelable. It carries an
 * integer errorCode and a message prefixed with "[d-ex]:". writeToParcel writes these two fields
 * in order, and the Parcel constructor reads them back in the same order.
 */
package com.ap.x.t.android.c.b.exception;

import android.os.Parcel;
import android.os.Parcelable;

import com.ap.x.t.android.cache.util.ChunkUtils;

public class DownloadException extends Exception implements Parcelable {
    public static final Creator<DownloadException> CREATOR = new Creator<DownloadException>() {
        public final DownloadException createFromParcel(Parcel source) {
            return new DownloadException(source);
        }

        public final DownloadException[] newArray(int size) {
            return new DownloadException[size];
        }
    };
    public int errorCode;
    public String message;

    public DownloadException() {
    }

    public DownloadException(int errorCode, String msg) {
        // With msg "timeout", both the Throwable message and the field become "[d-ex]:timeout". A
        // null msg becomes "[d-ex]:null".
        super("[d-ex]:" + msg);
        this.message = "[d-ex]:" + msg;
        this.errorCode = errorCode;
    }

    public DownloadException(int errorCode, Throwable tr) {
        this(errorCode, ChunkUtils.getErrorMessage(tr));
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.errorCode);
        dest.writeString(this.message);
    }

    /**
     * Restores only the two fields. The Throwable's own message, cause and stack trace are not
     * part of the parcel.
     */
    protected DownloadException(Parcel in) {
        this.errorCode = in.readInt();
        this.message = in.readString();
    }
}
