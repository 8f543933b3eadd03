/*
 * Only add(T) enforces the ten-item cap: it removes from the front until there is room, then
 * appends.
 */
package com.ap.android.trunk.sdk.ad.utils;

import java.util.LinkedList;

/**
 * 固定长度的链表：超出容量时移除最早加入的元素
 */
public final class FixSizeLinkedList<T> extends LinkedList<T> {
    private static final int CAPACITY = 10;

    @Override
    public boolean add(T t) {
        while (size() >= CAPACITY) {
            removeFirst();
        }
        return super.add(t);
    }
}
