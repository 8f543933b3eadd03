package com.ap.android.trunk.sdk.ad.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public final class WeightedPicker {

    /**
     * Shared generator, seeded with the current time.
     */
    private static Random s_random = new Random(System.currentTimeMillis());

    private static String pickWeighted(String[] data, int[] prop) {
        if (data == null || prop == null) {
            return null;
        }
        List<String> listData = Arrays.asList(data);
        List<Integer> listProp = new ArrayList<Integer>();
        for (int p : prop) {
            listProp.add(p);
        }
        return pickWeighted(listData, listProp);
    }

    private static String pickWeighted(List<String> data, List<Integer> prop) {
        // Null data, or lists of different size, give null.
        if (data == null || data.size() != prop.size()) {
            return null;
        }
        int sum = 0;
        for (Integer i : prop) {
            sum += i;
        }

        // A zero total, including no items, gives null; this also keeps the nextInt bound
        // positive.
        if (sum == 0) {
            return null;
        }

        // p is drawn from 1 to sum inclusive. The loop stops at the first index whose running
        // weight total reaches p, so each index is picked with probability weight / sum.
        int p = s_random.nextInt(sum) + 1;
        int i = 0;
        while (p > 0) {
            p -= prop.get(i);
            if (p > 0) {
                i++;
            }
        }
        return data.get(i);
    }

    public static String pickWeighted(WeightedItem... items) {
        List<String> data = new ArrayList<String>();
        List<Integer> prop = new ArrayList<Integer>();
        for (WeightedItem item : items) {
            // Only items that are enabled and have a positive weight are included; if none
            // qualify, the result is null.
            if (item.enabled && item.weight > 0) {
                data.add(item.name);
                prop.add(item.weight);
            }
        }
        return pickWeighted(data, prop);
    }
}
