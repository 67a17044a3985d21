/*
 * Boots the app and serves as the data-action listener reached through the router. onCreate stores
 * the static instance, then, in the main process only, watches connectivity and opens the
 * encrypted greenDAO session; in every process it runs the startup tasks and push setup. Network
 * events from a broadcast receiver and, on API 21 and up, a network callback all go to
 * handleConnectivityChange, which refreshes the HTTP client and may broadcast a logout. saveData
 * sends each action name either to the XMPP manager or to the database manager, passing the
 * application along.
 */
package com.zentaria.ipebg.meet;

import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zentaria.baselib.AppUtils;
import com.zentaria.baselib.CLogUtil;
import com.zentaria.baselib.GlobalesAppUtil;
import com.zentaria.baselib.SPUtils;
import com.zentaria.business.listener.OnDataCallBackListener;
import com.zentaria.business.listener.OnDatabaseListener;
import com.zentaria.common.utils.InternetUtils;
import com.zentaria.common.utils.TimeUtil;
import com.zentaria.common.utils.ToastUtil;
import com.zentaria.http.ZentariaHttpClient;
import com.zentaria.ipebg.meet.db.MyOpenHelper;
import com.zentaria.ipebg.meet.db.manager.FoxDatabaseManager;
import com.zentaria.ipebg.meet.db.manager.FoxXmppManager;
import com.zentaria.ipebg.meet.service.XmppService;
import com.zentaria.ipebg.meet.startup.ARouterStartup;
import com.zentaria.ipebg.meet.startup.FileStartUp;
import com.zentaria.ipebg.meet.startup.UIStartup;
import com.ping.greendao.gen.DaoMaster;
import com.ping.greendao.gen.DaoSession;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.RePluginApplication;
import com.qihoo360.replugin.RePluginConfig;
import com.rousetime.android_startup.StartupManager;
import com.rousetime.android_startup.model.LoggerLevel;
import com.rousetime.android_startup.model.StartupConfig;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.mezu.MeizuRegister;
import org.android.agoo.xiaomi.MiPushRegistar;
import org.greenrobot.greendao.database.DatabaseOpenHelper;

/**
 * The route lets the router resolve this class by path; it serves OnDatabaseListener through
 * saveData.
 */
@Route(path = "/business/dataCallBack")
public class ZentariaApplication extends RePluginApplication implements OnDatabaseListener {

    /**
     * Shared greenDAO session, set only by initDatabase; it stays null in non-main processes or if
     * opening the database threw.
     */
    public static DaoSession daoSession;
    /**
     * Set first thing in onCreate; getInstance and getAppInstance both return null before that.
     */
    public static ZentariaApplication instance;
    /**
     * Cleared by the first handleConnectivityChange call that finds a network, so that one event
     * is dropped; offline events do not consume it because the availability check runs first.
     */
    public boolean ignoreFirstConnectivityEvent = true;

    //初始化回调，目前只做日志记录
    public QbSdk.PreInitCallback x5PreInitCallback = new QbSdk.PreInitCallback() {

        @Override
        public void onViewInitFinished(boolean b) {
            CLogUtil.log("appTbs", " onViewInitFinished is " + b);
        }

        @Override
        public void onCoreInitFinished() {

        }
    };
    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The connectivity action fetches the ConnectivityManager and hands it to the shared
            // handler; the restart action starts XmppService, and any start failure is only
            // printed.
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                handleConnectivityChange(context, connectivityManager);
            } else if ("com.android.qq.restart".equals(intent.getAction())) {
                try {
                    startService(new Intent(context, XmppService.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public static ZentariaApplication getInstance() {
        return instance;
    }

    public static ZentariaApplication getAppInstance() {
        return instance;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Passing false turns off the plugin debugger hook for this context right after the base
        // context is attached.
        RePlugin.enableDebugger(base, false);
    }

    public final void registerNetworkCallbacks() {
        // Pings the HTTP client once at registration, before any connectivity event arrives.
        refreshHttpClient();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction("com.android.qq.restart");
        registerReceiver(networkReceiver, intentFilter);
        final ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // On API 21 and up, a default NetworkRequest callback also calls the same handler on each
        // onAvailable, so one change can reach handleConnectivityChange through both the broadcast
        // and the callback.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            connectivityManager.requestNetwork(new NetworkRequest.Builder().build(),
                    new ConnectivityManager.NetworkCallback() {
                        @Override
                        public void onAvailable(Network network) {
                            super.onAvailable(network);
                            handleConnectivityChange(ZentariaApplication.this, connectivityManager);
                        }
                    });
        }

    }

    public final void initDatabase() {
        try {
            // Opens the database file juhui_db through MyOpenHelper and builds a session over the
            // encrypted writable handle; any failure is only logged and daoSession keeps its
            // previous value.
            DatabaseOpenHelper helper = new MyOpenHelper(ZentariaApplication.this, "juhui_db", null);
            DaoMaster daoMaster = new DaoMaster(helper.getEncryptedWritableDb("DB_PASSWORD_PLACEHOLDER"));
            daoSession = daoMaster.newSession();
        } catch (Exception e) {
            CLogUtil.log("INITDB", "=Exception====" + e.getLocalizedMessage());
        }
    }

    @Override
    public RePluginConfig createConfig() {
        RePluginConfig c = new RePluginConfig();
        // 允许"加载宿主中的类"
        c.setUseHostClassIfNotFound(true);
        // 设置不对Plugin进行签名校验
        c.setVerifySign(false);
        return c;
    }

    public final void initStartupTasks() {
        // Starts X5 initialisation with the logging callback, then runs the ARouter, UI and file
        // startup tasks; await() holds onCreate until the manager releases it, so push setup comes
        // after.
        QbSdk.initX5Environment(getApplicationContext(), x5PreInitCallback);
        StartupConfig startupConfig = new StartupConfig.Builder()
                .setLoggerLevel(LoggerLevel.NONE)  // LoggerLevel.NONE turns logging off
                .build();

        StartupManager startupManager = new StartupManager.Builder()
                .setConfig(startupConfig)
                .addStartup(new ARouterStartup())
                .addStartup(new UIStartup())
                .addStartup(new FileStartUp())
                .build(this);

        startupManager.start();
        startupManager.await();
    }

    public final void initPush() {
        UMConfigure.setLogEnabled(false);
        // Analytics configuration must run before the PushAgent below is fetched and registered.
        UMConfigure.init(this, "UMENG_APP_KEY_PLACEHOLDER", "Umeng",
                UMConfigure.DEVICE_TYPE_PHONE, "UMENG_MESSAGE_SECRET_PLACEHOLDER");

        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回deviceToken deviceToken是推送消息的唯一标志
                CLogUtil.log("PushNN", "device token: " + deviceToken);
                // Stores the token under DEVICETOKEN through the static instance; on failure
                // nothing is stored, only logged.
                SPUtils.getInstance(ZentariaApplication.getInstance()).put("DEVICETOKEN", deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                CLogUtil.log("PushNN", "register failed: " + s + " " + s1);
            }
        });
        mPushAgent.setNotificationPlaySound(0);
        mPushAgent.setNotificationPlayLights(2);
        mPushAgent.setNotificationPlayVibrate(2);
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                // Records the custom message as dismissed for tracking, then posts the toast of
                // msg.custom through AppUtils.runOnUiThread so it is shown on the main thread.
                UTrack.getInstance(context).trackMsgDismissed(msg);
                AppUtils.runOnUiThread(() -> {
                    ToastUtil.showLongToast(msg.custom);
                });
            }

            @Override
            public void dealWithNotificationMessage(Context context, UMessage msg) {
                // Keeps the default notification display and only adds a log of the message text.
                super.dealWithNotificationMessage(context, msg);
                CLogUtil.log("PushNN", "dealWithNotificationMessage=== " + msg.text);
            }

            @Override
            public Notification getNotification(Context context, UMessage msg) {
                return super.getNotification(context, msg);
            }
        };

        mPushAgent.setMessageHandler(messageHandler);
        // The URL, activity and launch overrides defer to the defaults; only a custom click action
        // is handled here, by toasting msg.custom.
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void openUrl(Context context, UMessage msg) {
                super.openUrl(context, msg);
            }

            @Override
            public void openActivity(Context context, UMessage msg) {
                super.openActivity(context, msg);
            }

            @Override
            public void launchApp(Context context, UMessage msg) {
                super.launchApp(context, msg);
            }

            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                ToastUtil.showLongToast(msg.custom);
            }
        };

        mPushAgent.setNotificationClickHandler(notificationClickHandler);

        // 小米通道
        String miAppId = "MI_APP_ID_PLACEHOLDER";
        String miAppKey = "MI_APP_KEY_PLACEHOLDER";
        // Vendor channels are registered after the main agent is configured, with the IDs and keys
        // passed as given.
        MiPushRegistar.register(this, miAppId, miAppKey);
        // 华为通道
        HuaWeiRegister.register(this);
        // 魅族通道
        MeizuRegister.register(this, "MEIZU_APP_ID_PLACEHOLDER", "MEIZU_APP_KEY_PLACEHOLDER");
    }

    public final void sendLogoutBroadcastIfExpired() {
        // No LogoutAction is sent while TimeUtil.isRapidSwipe() returns true; otherwise one
        // broadcast goes to any receiver of that action.
        if (TimeUtil.isRapidSwipe()) return;
        sendBroadcast(new Intent("LogoutAction"));
    }

    public final void refreshHttpClient() {
        // Calls testConnection on the test client with a null argument; it runs at registration
        // and after each accepted connectivity change.
        ZentariaHttpClient.getInstance().getTestAppClient().testConnection(null);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Only the process named exactly after the package gets the receiver, network callback and
        // database; other processes skip them, leaving daoSession null there.
        String pName = AppUtils.getProcessName(ZentariaApplication.this);
        if (pName != null && pName.equals("com.zentaria.ipebg.meet")) {
            registerNetworkCallbacks();
            // 初始化GreenDao
            initDatabase();
        }
        // 初始化任务
        initStartupTasks();
        // 初始化推送
        initPush();
    }

    @Override
    public void init(Context context) {

    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * Order matters: with no network a toast is shown and the method stops, then the first
     * remaining event is ignored, and only after that is the HTTP client refreshed and the state
     * inspected.
     */
    public final void handleConnectivityChange(final Context context, ConnectivityManager connectivityManager) {
        if (!InternetUtils.isNetworkAvailable(context)) {
            ToastUtil.showShortToast(getString(R.string.no_network));
            return;
        }
        if (ignoreFirstConnectivityEvent) {
            ignoreFirstConnectivityEvent = false;
            return;
        }
        refreshHttpClient();
        // Below API 21 the legacy per-type queries decide: any state with Wi-Fi or mobile data
        // connected sends the logout, and both down only logs; a null manager returns before
        // querying.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            CLogUtil.log("PushNN", "API level 小于21");
            if (connectivityManager == null) return;
            NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo dataNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            boolean dataConnected = dataNetInfo != null && dataNetInfo.isConnected();
            if (wifiNetInfo.isConnected() && dataConnected) {
                CLogUtil.log("PushNN", "WIFI已连接,移动数据已连接");
                sendLogoutBroadcastIfExpired();
            } else if (wifiNetInfo.isConnected() && !dataConnected) {
                CLogUtil.log("PushNN", "WIFI已连接,移动数据已断开");
                sendLogoutBroadcastIfExpired();
            } else if (!wifiNetInfo.isConnected() && dataConnected) {
                CLogUtil.log("PushNN", "WIFI已断开,移动数据已连接");
                sendLogoutBroadcastIfExpired();
            } else {
                CLogUtil.log("PushNN", "WIFI已断开,移动数据已断开");
            }
        } else {
            CLogUtil.log("PushNN", "API level 大于21");
            Network[] networks = connectivityManager.getAllNetworks();
            // Each network adds to flag: 1 for a disconnected mobile network, 2 for a connected
            // one, 4 for any Wi-Fi. Wi-Fi plus idle mobile gives 4+1=5, Wi-Fi plus live mobile
            // gives 6, live mobile alone gives 2.
            int flag = 0;
            for (Network network : networks) {
                NetworkInfo netInfo = connectivityManager.getNetworkInfo(network);
                if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE && !netInfo.isConnected()) {
                    flag++;
                }
                if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE && netInfo.isConnected()) {
                    flag += 2;
                }
                if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    flag += 4;
                }
            }
            // Sums outside 0, 2, 4, 5 and 6, such as 1 for only an idle mobile network or 8 for
            // two Wi-Fi networks, fall to default and do nothing.
            switch (flag) {
                case 0:
                    CLogUtil.log("PushNN", "WIFI已断开,移动数据已断开");
                    break;
                case 2:
                    CLogUtil.log("PushNN", "WIFI已断开,移动数据已连接");
                    sendLogoutBroadcastIfExpired();
                    break;
                case 4:
                case 5:
                    CLogUtil.log("PushNN", "WIFI已连接,移动数据已断开");
                    sendLogoutBroadcastIfExpired();
                    break;
                case 6:
                    CLogUtil.log("PushNN", "WIFI已连接,移动数据已连接");
                    sendLogoutBroadcastIfExpired();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public <T> void saveData(final String action, T data, final OnDataCallBackListener listener) {
        // Works through the application held by GlobalesAppUtil rather than this; if that is not a
        // ZentariaApplication, only a failure is logged and the listener is not called here.
        Application application = GlobalesAppUtil.application;
        if (application instanceof ZentariaApplication) {
            CLogUtil.log("ZentariaApplication", "init application success");
            // The eleven listed action names go to FoxXmppManager; every other name, including
            // unknown ones, goes to FoxDatabaseManager. Both receive the application, the data as
            // given and the listener.
            switch (action) {
                case "DelUserActionByXmpp":
                case "AddUserAndGroupActionByXmpp":
                case "SearchUserAction":
                case "SendTextActionByXmpp":
                case "LoadUserDataActionByXmpp":
                case "AddUserAction":
                case "SendTestTextMsgAction":
                case "ChangePassMsgAction":
                case "ChangeUserNameAction":
                case "RecallMsgAction":
                case "ChangeUserHeadActionWithFile":
                    try {
                        ZentariaApplication zentariaApplication = (ZentariaApplication) application;
                        FoxXmppManager.getInstance().handleAction(zentariaApplication, action, data, listener);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    try {
                        ZentariaApplication zentariaApplication = (ZentariaApplication) application;
                        FoxDatabaseManager.getInstance().handleAction(zentariaApplication, action, data, listener);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } else {
            CLogUtil.log("ZentariaApplication", "init application fail");
        }
    }

}
