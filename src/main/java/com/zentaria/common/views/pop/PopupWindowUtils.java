/*
 * Wraps an Android PopupWindow set up as a wrap-content, focusable popup. setContentView returns
 * this so construction can chain, and the show and dismiss methods pass straight through to the
 * PopupWindow.
 */
package com.zentaria.common.views.pop;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * Wraps a PopupWindow around a content view; a touch outside closes it.
 */
public class PopupWindowUtils {

    public Context context;
    public int orientation;
    public PopupWindow popupWindow;

    public PopupWindowUtils(Context context) {
        this(context, LinearLayout.HORIZONTAL);
    }

    public PopupWindowUtils(Context context, int orientation) {
        this.context = context;
        this.orientation = orientation;
        popupWindow = new PopupWindow(context);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, outside-touchable and a non-null background together let a touch outside or
        // the back key dismiss the popup. The background is fully transparent, so the content's
        // own drawable is what shows.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    /**
     * Returns this so a caller can build and set content in one expression, as PopPhotoWin does.
     */
    public PopupWindowUtils setContentView(View contentView) {
        popupWindow.setContentView(contentView);
        return this;
    }

    public void showAsDropDown(View anchor, int xoff, int yoff) {
        popupWindow.showAsDropDown(anchor, xoff, yoff);
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    /**
     * The showing check makes dismiss harmless on a popup that is already closed.
     */
    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
