// Stand-in for the Umeng common SDK (com.umeng.umsdk:common), not served by Maven Central: keeps the app key the push agent needs.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private static boolean logEnabled;
    private static String appKey;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, String key, String channel, int deviceType, String pushSecret) {
        appKey = key;
        if (logEnabled) {
            Log.d("UMConfigure", "init " + key + " channel " + channel);
        }
    }

    public static boolean isInit() {
        return appKey != null;
    }
}
