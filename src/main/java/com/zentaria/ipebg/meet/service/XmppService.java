/*
 * Android service that holds one XMPP connection for the logged-in user and exposes itself through
 * a static instance set in onCreate. onCreate starts connect on the shared executor with the
 * stored "username" and, 800 ms later, registers conflictReceiver for the "LogoutAction"
 * broadcast. connect returns early when a connection is already held or when the last attempt was
 * under 100 ms ago. Otherwise it takes the connection from XmppConnectionManager, attaches a
 * CheckConnectionListener and connects, and it stops the service on failure. The receiver records
 * any "conflict" extra, sends an unavailable presence, disconnects, and then either reconnects or
 * stops the service.
 */
package com.zentaria.ipebg.meet.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import com.zentaria.baselib.AppUtils;
import com.zentaria.baselib.CLogUtil;
import com.zentaria.baselib.utils.ZentariaThreadExecutor;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.common.utils.TextUtil;
import com.zentaria.http.ZentariaHttpClient;
import com.zentaria.ipebg.meet.service.listener.CheckConnectionListener;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;

public class XmppService extends Service {

    // =============================== Singleton ================================

    public static XmppService instance;

    /**
     * Returns the service from its latest onCreate; XmppUtil reaches the running service and its
     * connection through this.
     */
    public static XmppService getInstance() {
        return instance;
    }

    // ============================= Life circle ================================

    public String conflictMessage = null;

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    /**
     * Null means no connection is held; connect creates one only while it is null, and the
     * receiver, a failed connect and onDestroy set it back to null.
     */
    public XMPPConnection connection;

    @Override
    public void onCreate() {
        super.onCreate();
        CLogUtil.log("CheckConnectionListener", "service  onCreate");
        instance = this;
        connectInBackground(PreferencesUtils.getStringPref(this, "username"));
        // Registration waits 800 ms through AppUtils.postDelayed, so a "LogoutAction" broadcast
        // sent before then is not received.
        AppUtils.postDelayed(() -> {
            IntentFilter filter = new IntentFilter("LogoutAction");
            registerReceiver(conflictReceiver, filter);
        }, 800);
    }

    @Override
    public void onDestroy() {
        CLogUtil.log("CheckConnectionListener", "service  onDestroy=====");
        connection = null;
        // The restart broadcast is sent only when no conflict was recorded; a stop caused by a
        // conflict ends without it.
        if (TextUtil.isEmpty(conflictMessage)) {
            Intent sendBroadcast = new Intent();
            sendBroadcast.setAction("com.android.qq.restart");
            sendBroadcast(sendBroadcast);
        }
        // The service can be destroyed before the delayed registration has run, and
        // unregisterReceiver throws for a receiver that was never registered, so the call is
        // wrapped.
        try {
            unregisterReceiver(conflictReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CLogUtil.log("CheckConnectionListener", "service  onStartCommand===");
        // Each start command, including a repeated startService on a running service, calls
        // testConnection with a null argument; the result of super is returned unchanged.
        ZentariaHttpClient.getInstance().getTestAppClient().testConnection(null);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Compares now with the time stored under "XmppRestartTime000". Within 100 ms it returns true
     * without updating the stored time; otherwise it stores now and returns false. For example,
     * with 1000 stored, now = 1050 gives true, while now = 1200 gives false and stores 1200.
     */
    public final boolean isRestartTooManyTime() {
        long prevLoginTime = PreferencesUtils.getLongPref(this, "XmppRestartTime000");
        long now = System.currentTimeMillis();
        CLogUtil.log("CheckConnectionListener", now + "=========isRestartTooManyTime========" + prevLoginTime);
        if (now - prevLoginTime < 100) {
            return true;
        } else {
            PreferencesUtils.putLongPref(this, "XmppRestartTime000", now);
            return false;
        }
    }

    public final void connectInBackground(final String username) {
        CLogUtil.log("CheckConnectionListener", " mXmppConnectionManager.init");
        // connect runs on the shared executor so the network connect stays off the caller's
        // thread.
        ZentariaThreadExecutor.getExecutor().execute(() -> connect(username));
    }

    public final void connect(final String username) {
        try {
            if (isRestartTooManyTime()) {
                return;
            }
            if (connection != null) {
                CLogUtil.log("CheckConnectionListener", "==start===connect   mXMPPConnection != null");
                return;
            }

            XmppConnectionManager loolutsCnnManager = XmppConnectionManager.getInstance();
            // The field is set before connect() succeeds, so a second caller meanwhile sees it
            // non-null and returns; on any exception it is reset to null and the service stops.
            connection = loolutsCnnManager.getConnection();
            CheckConnectionListener connectionListener = new CheckConnectionListener(this, username);
            connection.addConnectionListener(connectionListener);
            CLogUtil.log("CheckConnectionListener", "==start===connect" + username);
            connection.connect();
        } catch (Exception e) {
            connection = null;
            CLogUtil.log("CheckConnectionListener", "==start===connect Exception" + e.getLocalizedMessage());
            // 如果连接服务器失败,停止服务
            e.printStackTrace();
            // stopSelf leads to onDestroy, which sends the restart broadcast when no conflict
            // message is set.
            stopSelf();
        }

    }

    /**
     * onReceive first calls testConnection and copies any "conflict" extra into conflictMessage,
     * then reads it back into a local. The presence, disconnect and reconnect work is posted to
     * the executor, and the worker uses that local value.
     */
    public BroadcastReceiver conflictReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                ZentariaHttpClient.getInstance().getTestAppClient().testConnection(null);
                Bundle b = intent.getExtras();
                if (b != null) {
                    if (b.containsKey("conflict")) {
                        setConflictMessage(XmppService.this, b.getString("conflict"));
                    }
                }
                CLogUtil.log("CheckConnectionListener", "broadcastReceiver  conflict");
                String conflict = getConflictMessage(XmppService.this);

                ZentariaThreadExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Presence presence = new Presence(Presence.Type.unavailable);
                            if (connection != null) {
                                connection.sendPacket(presence);
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                        // The null and connected check runs on a local copy, but disconnect and
                        // the reset use the field; a disconnect failure is printed and leaves the
                        // field set.
                        XMPPConnection conn = connection;
                        if (conn != null && conn.isConnected()) {
                            try {
                                connection.disconnect();
                                connection = null;
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                        // With no conflict, the username is read again from preferences and
                        // connect runs directly on this executor thread, still subject to the 100
                        // ms guard.
                        if (TextUtil.isEmpty(conflict)) {
                            String userName = PreferencesUtils.getStringPref(context, "username");
                            startConnection(XmppService.this, userName);
                        } else {
                            stopSelf();
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Static accessors that take the service explicitly; setConflictMessage returns the value it
     * stored.
     */
    public static String setConflictMessage(XmppService xmppService, String string) {
        xmppService.conflictMessage = string;
        return string;
    }

    public static String getConflictMessage(XmppService xmppService) {
        return xmppService.conflictMessage;
    }

    public static void startConnection(final XmppService xmppService, final String userName) {
        xmppService.connect(userName);
    }
}
