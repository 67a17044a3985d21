// Stand-in for RePlugin's host library (com.qihoo360.replugin), not served by Maven Central; plugins cannot be loaded on this host, so it reports none installed.
package com.qihoo360.replugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qihoo360.replugin.model.PluginInfo;

public class RePlugin {

    private static final String TAG = "RePlugin";
    static RePluginConfig config;

    public static void enableDebugger(Context context, boolean enable) {
        Log.d(TAG, "debugger " + enable);
    }

    /** Loading a plugin apk needs the plugin framework's class loaders: not available here. */
    public static PluginInfo install(String path) {
        Log.w(TAG, "plugins cannot be loaded on this host, not installed: " + path);
        return null;
    }

    public static boolean uninstall(String pluginName) {
        return false;
    }

    public static boolean isPluginInstalled(String pluginName) {
        return false;
    }

    public static Intent createIntent(String pluginName, String activity) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(pluginName, activity));
        return intent;
    }

    /** Starts only plugins that are installed, which none are. */
    public static boolean startActivity(Context context, Intent intent) {
        String plugin = intent.getComponent() != null ? intent.getComponent().getPackageName() : null;
        if (!isPluginInstalled(plugin)) {
            Log.w(TAG, "plugin not installed: " + plugin);
            return false;
        }
        return true;
    }
}
