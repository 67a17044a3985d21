/*
 * Success-or-error callback that MediaSoup requests use to deliver typed results.
 */
package com.zentaria.http.interfaces;

public interface OnMediaSoupResultListener<T> {
    void onSuccess(T t);

    void onError(Throwable e);
}
