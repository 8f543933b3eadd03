package com.ap.x.t.d.m;

/**
 * File names built from names the server sends.
 */
public final class FileNames {

    /**
     * The name with every character other than a letter, digit, '.', '_' or '-' replaced by '_',
     * so it stays one file inside its folder.
     */
    public static String getSafeName(String name) {
        return name == null ? null : name.replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
