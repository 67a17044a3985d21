/*
 * Parses an HTTP Date header with an English-locale pattern, GMT+8 being the zone set on the
 * formatter, and stores the server-minus-device clock difference in milliseconds under the
 * "serverDateAsync" preference; AppHttpManager calls it after every response.
 */
package com.zentaria.http;

import android.text.TextUtils;

import com.zentaria.baselib.AppUtils;
import com.zentaria.baselib.utils.PreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class BaseHttpManager {
    //保存服务器时间差
    public void syncServerTime(String date) {
        if (TextUtils.isEmpty(date)) return;
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.ENGLISH);
        TimeZone t = TimeZone.getTimeZone("GMT+8");
        sdf.setTimeZone(t);
        try {
            Date dateTime = sdf.parse(date);
            long timeSub = 0;
            if (dateTime != null) {
                long serverTime = dateTime.getTime();
                // Positive when the server is ahead, e.g. server 10:00:05 against device 10:00:00
                // stores 5000; an unparseable header lands in the catch and keeps the previous
                // stored value.
                timeSub = serverTime - System.currentTimeMillis();
                PreferencesUtils.putLongPref(AppUtils.getApp(), "serverDateAsync", timeSub);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
