/*
 * Downloads a URL with a Volley GET request and saves the whole response body into a given file,
 * reporting the outcome to a VolleyListener. Volley calls parseNetworkResponse with the raw bytes,
 * which writes them to disk and turns any IO failure into an error response. A success reaches
 * deliverResponse, and an error reaches the error listener built in the constructor. Either way
 * the listener gets exactly one of error or success, followed by after.
 */
package com.ap.android.trunk.sdk.core.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 简单的文件下载
 *
 */
public final class FileDownloadRequest extends Request<File> {
 
    private VolleyListener<File> listener;
    private File file;
 
    /**
     * 构造方法
     * 
     * @param url 下载链接地址
     * @param file 保存的文件
     */
    private FileDownloadRequest(String url, File file, VolleyListener<File> listener) {
        // The error listener uses the constructor's listener parameter, so failures are reported
        // even though the field is assigned only after super returns.
        super(Request.Method.GET, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	if (listener != null) {
                    // A null error is reported as "unknown reason" rather than its text.
                    listener.error(error != null ? error.toString() : "unknown reason");
                    listener.after();
                }
            	LogUtils.i("ContentValues", "[response]>> error:"+ error.getMessage());
            }
        });
        this.file = file;
        this.listener = listener;
    }
 
    /**
     * 解析网络返回结果
     */
	@Override
    protected final Response<File> parseNetworkResponse(NetworkResponse response) {
        byte[] data = response.data;
        // Any earlier copy of the file is removed first, so the file holds only this response's
        // bytes.
        if (file.exists()) {
			file.delete();
		}
        BufferedOutputStream bos = null;
		try {
			// If the file cannot be opened, for example because its parent directory is missing,
			// an error response is returned and Volley sends it to the error listener.
			bos = new BufferedOutputStream(new FileOutputStream(file));
		} catch (FileNotFoundException e2) {
			LogUtils.w("ContentValues", e2.toString());
			return Response.error(new VolleyError(e2));
		}
        // Only the first failure is kept, so a close failure is recorded only when the write
        // itself succeeded.
        IOException writeError = null;
        try {
			bos.write(data);
		} catch (IOException e) {
			LogUtils.w("ContentValues", e.toString());
			writeError = e;
		}
        if (null != bos) {
			try {
				bos.close();
			} catch (IOException e) {
				LogUtils.w("ContentValues", e.toString());
				if (writeError == null) {
					writeError = e;
				}
			}
		}
        // Returning an error here makes Volley call the error listener instead of deliverResponse.
        if (writeError != null) {
            return Response.error(new VolleyError(writeError));
        }
        // 返回文件
        return Response.success(file, HttpHeaderParser.parseCacheHeaders(response));
    }
     
     
    /**
     * 网络请求成功,返回文件
     */
    @Override
    protected final void deliverResponse(File response) {
    	LogUtils.i("ContentValues", "[response]: "+ response);
        if (listener != null) {
            listener.success(response);
            listener.after();
        }

    }
}
