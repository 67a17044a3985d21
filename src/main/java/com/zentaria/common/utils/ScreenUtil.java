/*
 * Display metric helpers. screenWidth is a static value cached by the first getInstance call and
 * updated only by refresh. Height, dp and sp conversions read the application context's current
 * metrics on every call. getMeetAppVersion looks up another installed package's version name and
 * returns null if that package is absent.
 */
package com.zentaria.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.zentaria.baselib.AppUtils;

/**
 * 屏幕帮助类
 */
public class ScreenUtil {
    public static ScreenUtil instance;

    /**
     * Shared by all instances and returned by getScreenWidth. It is not re-read after
     * configuration changes until refresh runs.
     */
    public static int screenWidth;

    public ScreenUtil(Context context) {

        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);

        screenWidth = outMetrics.widthPixels;

    }

    public static ScreenUtil getInstance(Context context) {

        // Only the first context is used; later calls return the cached instance whatever the
        // argument.
        if (instance == null) {
            instance = new ScreenUtil(context);
        }

        return instance;
    }

    public void refresh() {
        screenWidth = AppUtils.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 获取屏幕的宽度 px
     */
    public int getScreenWidth() {
        return screenWidth;
    }

    /**
     * dp转px
     */
    public static float dpToPx(float dp) {
        return dp * AppUtils.getContext().getResources().getDisplayMetrics().density;
    }

    public static int dpToPxInt(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // which becomes 28.
        return (int) (ScreenUtil.dpToPx(dp) + 0.5f);
    }

    /**
     * sp转px
     */
    public static float spToPx(float sp) {
        return (sp * AppUtils.getContext().getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight() {
        return AppUtils.getContext().getResources().getDisplayMetrics().heightPixels;
    }

    public static String getMeetAppVersion() {
        try {
            PackageInfo pi;
            pi = AppUtils.getContext().getPackageManager().
                    getPackageInfo("com.zentaria.ipebg.meet", 0);
            return pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
