/*
 * Screen helpers for the emoji panel. They convert dp to pixels using the display density, read
 * the window's visible display frame along with its width and bottom, and detect landscape input
 * with the extract UI still enabled.
 */
package com.zentaria.emoji.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

public class Utils {

    public static int dpToPx(Activity activity, float dp) {
        // Rounds to the nearest pixel; for example, 44dp at density 2.75 gives 121px.
        return Math.round(dp * activity.getResources().getDisplayMetrics().density);
    }

    //横屏全屏输入法会盖住面板，需要关掉 extract UI
    public static boolean shouldOverrideImeOptions(Activity activity, EditText editText) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && (editText.getImeOptions() & EditorInfo.IME_FLAG_NO_EXTRACT_UI) == 0;
    }

    public static Rect getVisibleFrame(Activity activity) {
        Rect rect = new Rect();
        // The visible frame leaves out the area the soft keyboard covers, so its bottom moves up
        // while the keyboard is open.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect;
    }

    public static int getProperWidth(Activity activity) {
        return getVisibleFrame(activity).width();
    }

    //可见区域的底边，即软键盘的顶边
    public static int getProperHeight(Activity activity) {
        return getVisibleFrame(activity).bottom;
    }
}
