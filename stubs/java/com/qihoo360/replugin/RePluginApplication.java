// Stand-in for RePlugin's host library (com.qihoo360.replugin), not served by Maven Central: the host Application base.
package com.qihoo360.replugin;

import android.app.Application;
import android.content.Context;

public class RePluginApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        RePlugin.config = createConfig();
    }

    protected RePluginConfig createConfig() {
        return new RePluginConfig();
    }
}
