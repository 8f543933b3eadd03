package com.ap.x.t.ipc.util;

public final class Preconditions {

    /**
     * Throws IllegalArgumentException with the message when the condition is false.
     */
    public static void checkArgument(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }
}
