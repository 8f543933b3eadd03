/*
 * Download exception that keeps a second integer, code, beside the error type stored in errorCode.
 */
package com.ap.x.t.android.c.b.exception;

public final class CodedDownloadException extends DownloadException {
    public final int code;

    public CodedDownloadException(int downloadErrorType, int errorCode, String msg) {
        super(downloadErrorType, msg);
        this.code = errorCode;
    }
}
