/*
 * Turns a Throwable from a network call into a short Chinese message for the user. It checks
 * whether the message is empty, then the message text, then the exception type, in that order. A
 * socket timeout also flips the stored innerNet preference, read and written through SPUtils.
 */
package com.zentaria.http.utils;

import android.text.TextUtils;

import com.zentaria.baselib.GlobalesAppUtil;
import com.zentaria.baselib.SPUtils;
import com.zentaria.http.ZentariaHttpClient;
import com.google.gson.stream.MalformedJsonException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import retrofit2.HttpException;

public class ErrorHandler {

    public static String describeError(Throwable e) {
        // A null or empty message is checked before any type, so a timeout without a message
        // returns the connection-failure text and leaves the preference unchanged.
        if (TextUtils.isEmpty(e.getMessage())) {
            return "连接失败";
        } else {
            // The message text is tested before any type, so any exception whose message mentions
            // gson and Json is reported as a parse failure.
            if (e.getMessage().contains("com.google.gson") && e.getMessage().contains("Json")) {
                return "數據解析失败";
            } else if (e instanceof MalformedJsonException) {
                return "數據解析失败";
            } else if(e instanceof HttpException){
                return "服务暂不可用";
            }else if (e instanceof SocketTimeoutException) {
                // On timeout, switch the stored network preference between inner and outer net
                int type = SPUtils.getInstance(GlobalesAppUtil.application)
                        .getInt("innerNet",
                                ZentariaHttpClient.NetWorkType.UNKNOWN.ordinal());
                // The UNKNOWN default, which is returned when the key is absent, is never
                // overwritten; only a stored known type is flipped.
                if (type !=
                        ZentariaHttpClient.NetWorkType.UNKNOWN.ordinal()) {
                    if (type ==
                            ZentariaHttpClient.NetWorkType.INNER_NET.ordinal()) {
                        SPUtils.getInstance(GlobalesAppUtil.application).putInt("innerNet",
                                ZentariaHttpClient.NetWorkType.OUTER_NET.ordinal());
                    } else {
                        SPUtils.getInstance(GlobalesAppUtil.application).putInt("innerNet",
                                ZentariaHttpClient.NetWorkType.INNER_NET.ordinal());
                    }
                }
                return "连接超時";
            } else if (e instanceof ConnectException) {
                return "網絡請求異常,請檢查網絡設置";
            } else if (e instanceof IOException) {
                return "连接失败";
            } else {
                return "網絡請求異常 , 請檢查網絡設置";
            }
        }
    }

}
