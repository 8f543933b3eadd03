/*
 * Returns the name of the heaviest usable item: selectTop keeps items that are enabled and have a
 * weight above zero, sorts them with sortByWeight from heaviest to lightest, and takes the first
 * name, or an empty string when none qualify.
 */
package com.ap.android.trunk.sdk.ad.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 按权重来挑选出最优项工具类
 */
public final class AdPriorityUtils {
    /**
     * 选出满足条件的权重最大值，满足条件：enable && weight > 0
     */
    public static String selectTop(WeightedItem... items) {
        final List<WeightedItem> list = new ArrayList<>();
        for (WeightedItem item : items) {
            if (item.enabled && item.weight > 0) {
                list.add(item);
            }
        }
        if (list.size() > 0) {
            sortByWeight(list);
            // Collections.sort is stable, so on equal weights the item passed first wins; for
            // weights 3, 5, 5 the first 5 is returned.
            return list.get(0).name;
        } else {
            return "";
        }
    }

    /**
     * 按权重倒序
     */
    public static void sortByWeight(List<WeightedItem> list) {
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                final WeightedItem item1 = (WeightedItem) o1;
                final WeightedItem item2 = (WeightedItem) o2;
                // Returning -1 when the first weight is larger puts heavier items earlier, giving
                // descending order.
                if (item1.weight > item2.weight) {
                    return -1;
                } else if (item1.weight == item2.weight) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
    }
}
