/*
 * Typed wrappers over one private SharedPreferences file named by PREFERENCE_NAME. Each put
 * commits with apply, which updates memory at once and writes to disk in the background. The
 * getString and putString aliases read and write the same keys as their Pref versions. Missing
 * keys read as "", 0 or false.
 */
package com.zentaria.baselib.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {

    /**
     * Values saved under one file name cannot be read under another, so renaming it drops all
     * stored settings.
     */
    public static final String PREFERENCE_NAME = "zentaria_preferences";

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static void putStringPref(Context context, String key, String value) {
        // apply returns before the disk write, yet a read right after already sees the new value.
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static String getStringPref(Context context, String key) {
        return getStringPref(context, key, "");
    }

    public static String getStringPref(Context context, String key, String defaultValue) {
        return getPrefs(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        putStringPref(context, key, value);
    }

    public static String getString(Context context, String key) {
        return getStringPref(context, key);
    }

    public static void putLongPref(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }

    public static long getLongPref(Context context, String key) {
        // A missing key and a stored 0 both read as 0.
        return getPrefs(context).getLong(key, 0L);
    }

    public static long getLong(Context context, String key) {
        return getLongPref(context, key);
    }

    public static void putBooleanPref(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanPref(Context context, String key) {
        return getPrefs(context).getBoolean(key, false);
    }
}
