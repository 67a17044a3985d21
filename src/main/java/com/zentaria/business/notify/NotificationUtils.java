/*
 * Reports whether the user allows this app to show notifications, using NotificationManagerCompat.
 */
package com.zentaria.business.notify;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * 通知权限
 */
public class NotificationUtils {

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
