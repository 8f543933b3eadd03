/*
 * Mutable record of four public fields, with no behavior or validation; unset strings stay null
 * and count stays zero.
 */
package com.ap.metadata;

public final class Metadata {
    public String name;
    public String value;
    public int count;
    public String label;
}
