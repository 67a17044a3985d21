/*
 * Static app helpers: resolving a Uri to a file path by SDK level, building a JSON device
 * description, reading the app's version name, and detecting a vendor OS by reflection. The JSON
 * combines package info, total memory, the IP address from InternetUtils and build fields.
 * getDeviceInfo calls isHarmonyOs to choose its osName. getVersionName and getDeviceName only
 * forward to getAppVersion and getDeviceInfo.
 */
package com.zentaria.common.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.zentaria.baselib.AppUtils;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class CommonUtil {

    /**
     * 根据Uri获取真实路径
     *
     * @param myContext 上下文
     * @param myUri     Uri路径
     * @return 文件绝对路径
     */
    public static String getRealPathFromUri(Context myContext, Uri myUri) {
        // KitKat is the point where the code switches between the two UriUtils strategies.
        final boolean afterKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        if (afterKitKat) {
            return UriUtils.getPathAfterKitKat(myContext, myUri);
        } else {
            return UriUtils.getPathBeforeKitKat(myContext, myUri);
        }
    }

    public static String getDeviceInfo() {
        //手机系统版本、app版本、IP、内存大小等
        try {
            PackageInfo pi = AppUtils.getContext().getPackageManager().
                    getPackageInfo(AppUtils.getContext().getPackageName(),
                            PackageManager.GET_ACTIVITIES);

            ActivityManager activityManager = (ActivityManager) AppUtils.getContext().
                    getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            long totalMemory = memoryInfo.totalMem;
            // Integer division by 10^9 truncates: 3,800,000,000 bytes becomes 3 and is reported as
            // "3G".
            long ramSize = totalMemory / 1000000000L;//Gb

            JSONObject deviceInfo = new JSONObject();
            if (isHarmonyOs()) {
                deviceInfo.put("osName", "harmony");
            } else {
                deviceInfo.put("osName", "Android");
            }
            String ipAddress = InternetUtils.getIpAddress(AppUtils.getContext());
            deviceInfo.put("osVersion", Build.VERSION.RELEASE + "_" + Build.VERSION.SDK_INT);
            deviceInfo.put("clientIp", ipAddress);
            deviceInfo.put("osKernal", Build.MANUFACTURER + "_" + Build.MODEL);
            deviceInfo.put("memSize", ramSize + "G");
            deviceInfo.put("cpuArc", Build.CPU_ABI);
            deviceInfo.put("clientVersion", pi.versionName);
            deviceInfo.put("vendor", Build.MANUFACTURER);
            deviceInfo.put("deviceName", "Android");

            Log.i("deviceName", "=====deviceName===" + deviceInfo.toString());
            return deviceInfo.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure while gathering data or building the JSON ends here with null rather than a
        // partial string.
        return null;
    }

    public static String getVersionName(Context context) {
        return getAppVersion(context);
    }

    /**
     * Returns the whole JSON device description, not just a name.
     */
    public static String getDeviceName() {
        return getDeviceInfo();
    }

    public static String getAppVersion(Context context) {
        // This default is kept when the package lookup throws.
        String version = "1";
        try {
            PackageInfo pi = context.getPackageManager().
                    getPackageInfo(context.getPackageName(),
                            0);
            // Appending "" turns a null versionName into the text "null".
            version = pi.versionName + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    public static boolean isHarmonyOs() {
        try {
            @SuppressLint("PrivateApi") Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Method getOsBrand = buildExClass.getMethod("getOsBrand");
            final ClassLoader classLoader = buildExClass.getClassLoader();
            System.out.println("classLoader: " + classLoader);
            // Only a class whose loader has no parent counts, and only if the reflected brand
            // equals "harmony". A missing class or method is caught and gives false.
            if (classLoader != null && classLoader.getParent() == null) {
                return "harmony".equals(getOsBrand.invoke(buildExClass));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
