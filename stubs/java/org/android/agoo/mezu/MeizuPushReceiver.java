// Stand-in for Umeng's Meizu push channel (org.android.agoo.mezu), not served by Maven Central: receives the Meizu push service's broadcasts.
package org.android.agoo.mezu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MeizuPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("MeizuPushReceiver", "received " + intent.getAction());
    }
}
