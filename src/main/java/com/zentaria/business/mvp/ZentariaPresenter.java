/*
 * Base presenter that gives subclasses the application context, a date formatter and the current
 * log file path, which it reads from LogRecordUtils.
 */
package com.zentaria.business.mvp;

import android.content.Context;

import com.zentaria.baselib.GlobalesAppUtil;
import com.zentaria.baselib.LogRecordUtils;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 説明：presenter基类
 */
public class ZentariaPresenter<V extends ZentariaView> extends MvpBasePresenter<V> {

    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
    public Context mContext = GlobalesAppUtil.appContext;

    public String loadRecordFilePath() {
        return LogRecordUtils.getInstance().getRecordFilePath();
    }
}
