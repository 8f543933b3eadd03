/*
 * Holds two integer mode constants, 1 and 2, and a private array of both.
 */
package com.ap.x.t.android.c.b.exception;

public final class ErrorCodeConstants {

    public static final int MODE_FIRST = 1;
    public static final int MODE_SECOND = 2;
    private static final int[] MODES = {MODE_FIRST, MODE_SECOND};
}
