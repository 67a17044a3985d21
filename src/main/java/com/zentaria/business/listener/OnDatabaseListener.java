/*
 * ARouter provider interface that saves a value under a unique key and reports back through a
 * callback.
 */
package com.zentaria.business.listener;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface OnDatabaseListener extends IProvider {
    <T> void saveData(String uniqKey, T tClass,OnDataCallBackListener onDataCallBackListener) ;
}
