/*
 * Generic single-method callback that passes a result of type T back to the caller.
 */
package com.zentaria.business.listener;

public interface OnDataResultListener<T> {
    void onDataResult(T t);
}
