// Stand-in for Umeng push (com.umeng.umsdk:push), not served by Maven Central; no push server here: registration hands out a device token kept on the device.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.commonsdk.UMConfigure;

import java.security.SecureRandom;

public class PushAgent {

    private static final String PREFS = "umeng_push_agent";
    private static final String TOKEN_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static PushAgent instance;

    private final Context context;
    private int playSound;
    private int playLights;
    private int playVibrate;
    private UmengMessageHandler messageHandler;
    private UmengNotificationClickHandler clickHandler;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    /** The token is made once per install and kept, as the push SDK keeps its registration. */
    public void register(IUmengRegisterCallback callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        if (!UMConfigure.isInit()) {
            handler.post(() -> callback.onFailure("-1", "UMConfigure.init was not called"));
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString("device_token", null);
        if (token == null) {
            SecureRandom random = new SecureRandom();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 44; i++) {
                sb.append(TOKEN_CHARS.charAt(random.nextInt(TOKEN_CHARS.length())));
            }
            token = sb.toString();
            prefs.edit().putString("device_token", token).apply();
        }
        final String deviceToken = token;
        handler.post(() -> callback.onSuccess(deviceToken));
    }

    /**
     * The sound, light, vibrate and handler settings are only stored; this stub never receives
     * messages or builds notifications, so they have no effect, unlike the push SDK, which applies
     * them to incoming messages.
     */
    public void setNotificationPlaySound(int mode) {
        playSound = mode;
    }

    public void setNotificationPlayLights(int mode) {
        playLights = mode;
    }

    public void setNotificationPlayVibrate(int mode) {
        playVibrate = mode;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }
}
