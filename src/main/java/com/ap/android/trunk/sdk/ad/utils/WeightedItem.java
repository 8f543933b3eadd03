/*
 * A plain mutable holder; weight is stored as given, with no check for zero or negative values.
 */
package com.ap.android.trunk.sdk.ad.utils;

/**
 * 参与按权重挑选的一项：名称、权重，以及是否参与挑选（默认参与）
 */
public final class WeightedItem {
    public String name;
    public int weight;
    public boolean enabled = true;

    public WeightedItem(String name, int weight) {
        this.name = name;
        this.weight = weight;
    }
}
