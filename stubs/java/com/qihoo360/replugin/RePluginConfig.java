// Stand-in for RePlugin's host library (com.qihoo360.replugin), not served by Maven Central: host settings for plugins.
package com.qihoo360.replugin;

public class RePluginConfig {

    boolean useHostClassIfNotFound;
    boolean verifySign = true;

    public RePluginConfig setUseHostClassIfNotFound(boolean useHostClassIfNotFound) {
        this.useHostClassIfNotFound = useHostClassIfNotFound;
        return this;
    }

    public RePluginConfig setVerifySign(boolean verifySign) {
        this.verifySign = verifySign;
        return this;
    }
}
