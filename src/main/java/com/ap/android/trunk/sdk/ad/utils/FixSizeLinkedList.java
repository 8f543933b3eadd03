package com.ap.android.trunk.sdk.ad.utils;

import java.util.LinkedList;

/**
 * 固定长度的链表：超出容量时移除最早加入的元素
 */
public final class FixSizeLinkedList<T> extends LinkedList<T> {
    private static final int DEFAULT_CAPACITY = 10;
    private final int capacity;

    public FixSizeLinkedList() {
        this(DEFAULT_CAPACITY);
    }

    public FixSizeLinkedList(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public boolean add(T t) {
        while (size() >= capacity) {
            removeFirst();
        }
        return super.add(t);
    }
}
