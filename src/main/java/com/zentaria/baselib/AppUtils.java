/*
 * Static access to the process-wide Application held by GlobalesAppUtil, plus a main-thread
 * Handler for posting work and a lookup of the current process name. getContext, getApp and
 * getAppContext all return the same object, which is null if GlobalesAppUtil could not resolve the
 * Application.
 */
package com.zentaria.baselib;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class AppUtils {

    public static Context getContext() {
        return GlobalesAppUtil.application;
    }

    public static Context getApp() {
        return getContext();
    }

    public static Context getAppContext() {
        return getContext();
    }

    public static AssetManager getAssets() {
        return GlobalesAppUtil.application.getAssets();
    }

    //包名
    public static String getPackageName() {
        try {
            return GlobalesAppUtil.application.getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure, such as a null application, yields this fixed package name instead of an
        // exception.
        return "com.example.meet";
    }

    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * Always posts, even when already on the main thread, so the runnable runs after the current
     * message rather than immediately.
     */
    public static void runOnUiThread(Runnable runnable) {
        post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * Returns the name of the running process whose pid matches this one. Returns null when the
     * system gives no process list or nothing matches.
     */
    public static String getProcessName(Context cxt) {
        ActivityManager am = ((ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo proInfo : runningApps) {
            if (proInfo.pid == android.os.Process.myPid()) {
                if (proInfo.processName != null) {
                    return proInfo.processName;
                }
            }
        }
        return null;
    }
}
