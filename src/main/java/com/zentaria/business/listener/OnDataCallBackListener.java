/*
 * Generic callback interface that hands one value of type T to the listener.
 */
package com.zentaria.business.listener;

public interface OnDataCallBackListener<T> {
    void onDataCallBack(T t);
}
