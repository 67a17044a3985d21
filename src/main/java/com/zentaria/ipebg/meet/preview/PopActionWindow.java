/*
 * Builds a popup from the activity_qr_operation layout whose tvScanQrAdd view reports clicks as
 * code 0 to the supplied listener, and shows it at the bottom center of the window.
 */
package com.zentaria.ipebg.meet.preview;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;

import com.zentaria.common.interfaces.OnCommonViewClickListener;
import com.zentaria.common.views.pop.PopupWindowUtils;
import com.zentaria.ipebg.meet.R;

public class PopActionWindow {

    public View contentView;
    public PopupWindowUtils popupWindow;
    public Activity activity;
    public OnCommonViewClickListener clickListener;

    public PopActionWindow(Activity activity, OnCommonViewClickListener onCommonViewClickListener) {
        this.activity = activity;
        this.clickListener = onCommonViewClickListener;
        // The content view must exist first, because the popup wrapper is created from it just
        // below.
        initContentView();
        if (popupWindow == null) {
            PopupWindowUtils popupWindowUtils = new PopupWindowUtils(activity);
            popupWindow = popupWindowUtils.setContentView(contentView);
        }
    }

    public final void initContentView() {
        contentView = View.inflate(activity, R.layout.activity_qr_operation, null);
        View tvScanQrAdd = contentView.findViewById(R.id.tvScanQrAdd);

        tvScanQrAdd.setOnClickListener(view -> {
            // A null listener makes the click a no-op.
            if(clickListener != null){
                clickListener.onClick(0);
            }
        });
    }

    public void show(View view) {
        // Offsets are zero, so the popup sits flush at the bottom, horizontally centered, in the
        // window of the given view.
        popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void forcePortrait(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;
            newConfig.setTo(newConfig);
        }
    }

}
