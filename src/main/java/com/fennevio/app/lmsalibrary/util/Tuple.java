/*
 * Generic single-slot container; the value starts null and is replaced only through setItem.
 */
package com.fennevio.app.lmsalibrary.util;

/**
 * A mutable holder for one value, e.g. for a value that anonymous classes update.
 */
public class Tuple<T> {
    private T mItem;

    public T getItem() {
        return mItem;
    }

    public void setItem(T item) {
        mItem = item;
    }
}
