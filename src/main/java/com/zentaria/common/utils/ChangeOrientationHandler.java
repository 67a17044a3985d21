/*
 * Receives orientation messages (what 888, degrees in arg1) from OrientationSensorListenerImpl and
 * requests the matching screen orientation on the held activity. Each 90-degree band centred on 0,
 * 90, 180 or 270 maps to one orientation.
 */
package com.zentaria.common.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;

/**
 * 方向控制
 */
public class ChangeOrientationHandler extends Handler {

    public Activity activity;

    public ChangeOrientationHandler(Activity activity) {
        this.activity = activity;
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 888) {
            // Correction angle
            int orientationDegree = msg.arg1;
            // The bounds are strict, so exactly 0, 45, 135, 225 and 315, and the -1 "unknown"
            // value, match no branch and leave the orientation unchanged. For example, 270 selects
            // landscape.
            if (orientationDegree > 45 && orientationDegree < 135) {
                // 270
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                // 反向横屏
            } else if (orientationDegree > 135 && orientationDegree < 225) {
                // 180
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                // 反向竖屏
            } else if (orientationDegree > 225 && orientationDegree < 315) {
                // 90
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                // 横屏
            } else if ((orientationDegree > 315 && orientationDegree < 360)
                    || (orientationDegree > 0 && orientationDegree < 45)) {
                // 0
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // 竖屏
            }
        }
        // Runs for every message, including those with other codes.
        super.handleMessage(msg);
    }
}
