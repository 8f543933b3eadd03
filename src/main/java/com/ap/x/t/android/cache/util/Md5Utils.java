package com.ap.x.t.android.cache.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

/**
 * <p>
 * Description:Md5 Tools for SDK internal
 * </p>
 */
public final class Md5Utils {
    /**
     * The hex digits for the bytesToHex function.
     */
    static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Converts the specified bytes array to a hex string.
     *
     * @param bytes the bytes to convert
     * @return the resulting hex string
     */
    private static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            throw new NullPointerException("bytes is null");
        }

        int start = 0;
        int count = bytes.length;
        // start is always 0 and count is the array length, so this range check always passes for
        // the whole array.
        if (start + count > bytes.length) {
            throw new IndexOutOfBoundsException();
        }

        // Each byte becomes two hex characters, so a 16-byte MD5 digest gives a 32-character
        // string.
        char[] hex = new char[count * 2];
        int o = 0;

        for (int b = start; b < start + count; b++) {
            // Masking turns the signed byte into 0..255, so a byte of -1 becomes 255 and maps to
            // "ff" rather than a negative index.
            int i = (bytes[b] & 0xFF);
            hex[o++] = HEX_DIGITS[i >> 4];
            hex[o++] = HEX_DIGITS[i & 0xF];
        }
        return new String(hex, 0, count * 2);
    }

    /**
     * Compute the MD5 hash of the given file.
     *
     * @param apkFile the file to hash
     * @return the resulting MD5 hash string, or null on failure
     */
    public static String computeMd5(File apkFile) {
        MessageDigest digest;
        FileInputStream fis = null;
        String ret = null;
        // Any exception, such as an unreadable or null file, leaves ret null, so callers must
        // handle a null result.
        try {
            digest = MessageDigest.getInstance("MD5");
            if (digest != null) {
                fis = new FileInputStream(apkFile);
                byte[] buffer = new byte[8192];
                int numRead = 0;
                while ((numRead = fis.read(buffer, 0, buffer.length)) > 0) {
                    digest.update(buffer, 0, numRead);
                }
                ret = bytesToHex(digest.digest());
            }
        } catch (Exception e) {
        } finally {
            // The stream is closed on every path, including when reading failed partway.
            try {
                if (fis != null)
                    fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
}
