package com.ap.x.t.d.worker;

import java.util.List;

/**
 * 缓存的接口
 *
 */

public interface ItemQueue<T> {
    /**
     * 返回所有的广告对象
     *
     * @return the items
     */
    List<T> getItems();

    /**
     * 增加所有的缓存对象
     *
     * @param items the items
     */
    void addAll(List<T> items);

    /**
     * 批量增加对象
     *
     * @param item the items
     */
    void addBatch(List<T> item, int itemTye, long bTime);

    /**
     * Add void.
     */
    void add(T item);

    /**
     * Set enabled.
     */
    void setEnabled(boolean enabled);

    /**
     * Removes at the specified position in this list.
     */
    void removeAt(int position);

    /**
     * Updates the time at the specified position.
     */
    void updateTime(int position, long localTime);

    /**
     * cache list is empty.
     *
     * @return the boolean
     */
    boolean isEmpty();

    /**
     * Size int.
     *
     * @return the int
     */
    int size();
}
