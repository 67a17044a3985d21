/*
 * Callback pair that delivers a typed result or a failure.
 */
package com.zentaria.http.interfaces;

public interface OnAppResultListener<T> {
    public void onSuccess(T t);
    public void onError(Throwable e);
}
