// Stand-in for Umeng's Huawei push channel (org.android.agoo.huawei), not served by Maven Central; the channel only works on Huawei phones.
package org.android.agoo.huawei;

import android.app.Application;
import android.os.Build;
import android.util.Log;

public class HuaWeiRegister {

    public static void register(Application application) {
        if (!"huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
            Log.d("HuaWeiRegister", "not a Huawei device, channel not registered");
            return;
        }
        Log.w("HuaWeiRegister", "HMS push service unavailable, channel not registered");
    }
}
