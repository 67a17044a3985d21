/*
 * File transfer callbacks: integer progress, typed result on success, or failure.
 */
package com.zentaria.http.interfaces;

public interface OnFileProgressListener<T> {
    void onProgress(int progress); //进度回调

    void onSuccess(T t); //完成回调

    void onError(Throwable e); //失败回调
}
