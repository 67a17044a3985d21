/*
 * Looks up a drawable resource id by file name in the app package. getResourceId searches
 * drawables only, and Android returns 0 when nothing matches.
 */
package com.zentaria.baselib;

import android.content.Context;

public class ResourceUtil {


    public static int getResourceId(String variableName) {
        return getDrawableId(variableName);
    }

    // 通过文件名，获取 drawable 资源 id
    public static int getDrawableId(String variableName) {
        Context context = AppUtils.getContext();
        return context.getResources().getIdentifier(variableName, "drawable", context.getPackageName());
    }
}
