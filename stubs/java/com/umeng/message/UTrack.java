// Stand-in for Umeng push (com.umeng.umsdk:push), not served by Maven Central; no statistics server here, so the event is logged.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UTrack {

    private static UTrack instance;

    public static synchronized UTrack getInstance(Context context) {
        if (instance == null) {
            instance = new UTrack();
        }
        return instance;
    }

    public void trackMsgDismissed(UMessage msg) {
        Log.d("UTrack", "dismissed: " + msg.text);
    }
}
