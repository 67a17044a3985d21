/*
 * Callback trio that reports the start, success and error of loading an item of type T.
 */
package com.zentaria.business.listener;

public interface OnItemLoadListener<T> {

    void onLoadStart(T t);

    void onLoadSuccess(T t);

    void onLoadError(T t);
}
