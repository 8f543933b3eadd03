package com.ap.x.t.others;

/**
 * Names the network keeps its files under.
 */
public final class FieldConstants {
    /**
     * The version info of the templates, in the template folder.
     */
    public static final String VERSION_FILE = "version.json";
}
