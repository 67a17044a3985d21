/*
 * Stores an avatar value per key in a private SharedPreferences file named after this class,
 * reached through one cached instance. A fixed suffix is appended to each key, so saveAvatar and
 * getAvatar must be given the same raw key.
 */
package com.zentaria.business.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zentaria.baselib.AppUtils;

public class AvatarUtils {
    public SharedPreferences preferences;
    public static AvatarUtils instance;

    /**
     * The preferences file is opened when the holder instance is built, which needs
     * AppUtils.getContext() to be ready at that point.
     */
    public static AvatarUtils getInstance() {
        if (null == instance) {
            instance = AvatarUtilsHolder.getInstance();
        }
        return instance;
    }

    public static class AvatarUtilsHolder {
        public static AvatarUtils INSTANCE = new AvatarUtils();

        static public AvatarUtils getInstance() {
            return INSTANCE;
        }
    }

    private AvatarUtils() {
        preferences = AppUtils.getContext().getSharedPreferences("com.zentaria.ipebg.meet_" + AvatarUtils.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * 存储key对应的头像
     */
    public void saveAvatar(String key, String value) {
        preferences.edit().putString(key + "_com.zentaria.ipebg.meet", value).apply();
    }

    /**
     * 获取key对应的头像，不存在时返回null
     */
    public String getAvatar(String key) {
        return preferences.getString(key + "_com.zentaria.ipebg.meet", null);
    }

}
