// Stand-in for Umeng's Meizu push channel (org.android.agoo.mezu), not served by Maven Central; the channel only works on Meizu phones.
package org.android.agoo.mezu;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public class MeizuRegister {

    public static void register(Context context, String appId, String appKey) {
        if (!"meizu".equalsIgnoreCase(Build.MANUFACTURER)) {
            Log.d("MeizuRegister", "not a Meizu device, channel not registered");
            return;
        }
        Log.w("MeizuRegister", "Meizu push service unavailable, channel not registered");
    }
}
