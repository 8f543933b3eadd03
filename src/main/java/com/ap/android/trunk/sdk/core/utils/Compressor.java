/*
 * Inflates a whole gzip byte array in memory and returns the uncompressed bytes.
 */
package com.ap.android.trunk.sdk.core.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * 解压服务端返回的 gzip 数据
 */
public final class Compressor {

    private Compressor() {
    }

    public static byte[] decompress(byte[] data) throws IOException {
        // This is built outside the try: if the header is not gzip, the constructor throws
        // IOException to the caller and there is no stream to close.
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
