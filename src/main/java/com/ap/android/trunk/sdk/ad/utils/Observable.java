/*
 * Abstract base that holds a public list of observers of type T and declares an abstract progress
 * hook. notifyObservers empties the list by removing each entry while looping over a copy. No
 * method on any observer is invoked along the way.
 */
package com.ap.android.trunk.sdk.ad.utils;

import com.ap.android.trunk.sdk.core.utils.LogUtils;

import java.util.ArrayList;

/**
 * 进度监听基类
 */
public abstract class Observable<T> {

    public final ArrayList<T> observers = new ArrayList<>();

    // Add a observer
    private void addObserver(T observer) {
        validateObserver(observer);
        observers.add(observer);
    }

    public abstract void onProgress(int progress);

    // Remove a Observer
    private void removeObserver(T observer) {
        validateObserver(observer);
        observers.remove(observer);
    }

    /**
     * notify observers
     */
    public final void notifyObservers() {
        LogUtils.i("Observable", "Observer List size " + " : " + observers.size());

        if (observers.size() > 0) {
            // Looping over a copy keeps removeObserver from changing the list that is being
            // iterated, which would otherwise throw ConcurrentModificationException.
            for (T observer : new ArrayList<>(observers)) {
                removeObserver(observer);
            }
        }
    }

    /**
     * 检查Observer是否合法
     *
     * @param observer Observer 对象
     */
    public static void validateObserver(Object observer) {
        // A null observer is only logged, not rejected, so addObserver would still store a null
        // entry.
        if (observer == null) {
            LogUtils.w("Observable", "Observer is empty.");
        }
    }
}
