// Stand-in for Umeng's Xiaomi push channel (org.android.agoo.xiaomi), not served by Maven Central; the channel only works on Xiaomi phones.
package org.android.agoo.xiaomi;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public class MiPushRegistar {

    public static void register(Context context, String appId, String appKey) {
        if (!"xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            Log.d("MiPushRegistar", "not a Xiaomi device, channel not registered");
            return;
        }
        Log.w("MiPushRegistar", "Xiaomi push service unavailable, channel not registered");
    }
}
