/*
 * Singleton wrapper over the private SharedPreferences file ydwl, with alias methods for string
 * and int reads and writes. Writes use commit, so they complete synchronously and return whether
 * the value was stored.
 */
package com.zentaria.baselib;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

public class SPUtils {

    public static SharedPreferences prefs;
    public static SPUtils instance;

    /**
     * The context argument is ignored; the preferences come from AppUtils.getContext().
     */
    public static SPUtils getInstance(Context context) {
        return SPUtils.getInstance();
    }

    public static SPUtils getInstance() {
        if (instance == null) {
            instance = SPUtilsHolder.get();
        }
        return instance;
    }

    public static class SPUtilsHolder {
        public static SPUtils instance = new SPUtils();

        public static SPUtils get() {
            return instance;
        }
    }

    /**
     * prefs is static and is set by this constructor, which the holder runs once.
     */
    private SPUtils() {
        prefs = AppUtils.getContext().getSharedPreferences("ydwl", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultStr) {
        return prefs.getString(key, defaultStr);
    }

    public boolean saveString(String key, String value) {
        Log.i("other", "SP保存类型:" + (value == null ? null : "String") + "|key:" + key + "|value:" + value);
        // Storing null or an empty string removes the key, so a later getString returns the
        // caller's default instead of an empty value.
        if (TextUtils.isEmpty(value)) {
            Log.i("other", "SP清空key：" + key);
            return prefs.edit().remove(key).commit();
        } else {
            return prefs.edit().putString(key, value).commit();
        }
    }

    public boolean put(String key, String value) {
        return saveString(key, value);
    }

    public boolean putString(String key, String value) {
        return saveString(key, value);
    }

    public String get(String key, String defaultStr) {
        return getString(key, defaultStr);
    }

    public int getInt(String key, int defaultInt) {
        return prefs.getInt(key, defaultInt);
    }

    public boolean putInt(String key, int value) {
        return prefs.edit().putInt(key, value).commit();
    }


}
