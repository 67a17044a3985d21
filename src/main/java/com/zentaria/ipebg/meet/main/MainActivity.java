/*
 * Runs the app's main screen, which holds four tabs in a ViewPager: news, contacts, groups and
 * profile. It starts XmppService and turns local broadcasts from the rest of the app into tab
 * refreshes, the unread badge, friend-request prompts and camera or storage permission requests.
 * It acts as the view for MainPresenter: lifecycle methods ask the presenter for permissions, ads,
 * sessions, the protocol state and the app version, and the view methods showPolicy, showProtocol,
 * showUpdate and showDownloadProgress turn those results into stored settings and dialogs. A user
 * who has not signed the protocol gets a privacy dialog, and declining it broadcasts a logout and
 * closes the screen. initView fills fragments and tabView, and onResume and every receiver then
 * read fragments by fixed index.
 */
package com.zentaria.ipebg.meet.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zentaria.appcontacts.ContractsFragment;
import com.zentaria.appnews.NewsFragment;
import com.zentaria.appprofile.MeFragment;
import com.zentaria.baselib.AppUtils;
import com.zentaria.baselib.CLogUtil;
import com.zentaria.baselib.SPUtils;
import com.zentaria.baselib.permission.AppDialg;
import com.zentaria.baselib.permission.ZentariaAlertDialog;
import com.zentaria.baselib.permission.PermissionUtils;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.business.bean.MsgSessionBean;
import com.zentaria.business.config.ActivityResultConfig;
import com.zentaria.business.listener.OnUpdateListener;
import com.zentaria.business.mvp.ZentariaActivity;
import com.zentaria.business.notify.NotificationUtils;
import com.zentaria.business.router.ARouterUtils;
import com.zentaria.business.view.PrivacyDialog;
import com.zentaria.common.utils.ScreenUtil;
import com.zentaria.common.views.imageView.CFloatChatView;
import com.zentaria.http.bean.ProtocolDetailInfo;
import com.zentaria.http.bean.ProtocolInfo;
import com.zentaria.http.bean.UserPolicy;
import com.zentaria.http.bean.VersionBean;
import com.zentaria.ipebg.meet.R;
import com.zentaria.ipebg.meet.pluginfragment.group.GroupFragment;
import com.zentaria.ipebg.meet.service.XmppService;
import com.yinglan.alphatabs.AlphaTabView;
import com.yinglan.alphatabs.AlphaTabsIndicator;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/chat/main")
public class MainActivity extends ZentariaActivity<MainView, MainPresenter> implements MainView {
    /**
     * Tab that carries the unread badge and the double-tap listener; onResume also uses it to post
     * the delayed version check.
     */
    public AlphaTabView tabView;
    public ViewPager viewPager;
    public CFloatChatView chatFloatView;
    /**
     * Position of the selected tab, set by the indicator's change listener; only position 0, the
     * news tab, may show the floating chat view.
     */
    public int tabIndex;
    /**
     * Fixed order: 0 news, 1 contacts, 2 groups, 3 profile; casts by index in onResume,
     * scrollNewsToTop and the receivers depend on that order.
     */
    public List<Fragment> fragments;
    /**
     * The five receivers are created and registered with LocalBroadcastManager in
     * registerReceivers, and onDestroy unregisters them from the same manager.
     */
    public AddFriendReceiver addFriendReceiver;
    public MsgReceiver msgReceiver;
    public MsgUnreadReceiver msgUnreadReceiver;
    public UserAccessReceiver userAccessReceiver;
    public PrivacyShowReceiver privacyShowReceiver;

    /**
     * Assigned only when AddFriendReceiver gets the QR-permission action, which is also where the
     * permission request with code 1 is made.
     */
    public PermissionUtils permissionUtils;
    /**
     * Rebuilt by showProtocol for each unsigned protocol result; it stays null until then, so
     * checkProtocol and onSignProtocolResult null-check it first.
     */
    public PrivacyDialog privacyDialog;
    /**
     * Time in milliseconds of the previous ACTION_UP on tabView, used to spot a double tap.
     */
    public long lastClickTime = 0;

    /**
     * Download notification state is created in showDownloadProgress and then updated by
     * updateListener; both fields stay null until the first download shows progress.
     */
    public Notification downloadNotification;
    public NotificationManager notificationManager;

    @Override
    public void initData() {
        // Loads user permissions and ads through the presenter, then checks whether this user
        // still has to sign the protocol.
        presenter.loadUserPermissions();
        presenter.loadAdsInfo();
        checkProtocol();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initView() {
        // XmppService is started before the receivers are registered and the tabs are built.
        startXmppService();

        registerReceivers();

        AlphaTabsIndicator alphaTabsIndicator = findViewById(R.id.alphaIndicator);
        tabView = findViewById(R.id.alphaTabView);
        // a double tap on the news tab scrolls the news list
        tabView.setOnTouchListener((v, event) -> {
            // Compares each finger-up time with the previous one. Ups at 1000 ms and 1150 ms are
            // 150 ms apart, which is under 200, so the news list scrolls.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (System.currentTimeMillis() - lastClickTime < 200) {
                    lastClickTime = 0;
                    scrollNewsToTop();
                }
                lastClickTime = System.currentTimeMillis();
            }
            // Returning false leaves the event unconsumed, so the tab still gets its normal click
            // and selection handling.
            return false;
        });

        AlphaTabView tabPeople = findViewById(R.id.alphaTabViewPeople);
        viewPager = findViewById(R.id.mainViewPager);
        // fragment
        NewsFragment newsFragment = NewsFragment.newInstance();
        ContractsFragment contractsFragment = ContractsFragment.newInstance();
        GroupFragment groupFragment = GroupFragment.newInstance();
        MeFragment meFragment = MeFragment.newInstance();
        fragments = new ArrayList<>();
        fragments.clear();
        // The order of these add calls sets the indices that the rest of the activity hard-codes.
        fragments.add(newsFragment);
        fragments.add(contractsFragment);
        fragments.add(groupFragment);
        fragments.add(meFragment);

        TabViewPageAdapter adapter = new TabViewPageAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // A limit of 4 covers all three neighbouring pages of any page, so every fragment stays
        // alive while off screen and can still be refreshed by index.
        viewPager.setOffscreenPageLimit(4);
        alphaTabsIndicator.setViewPager(viewPager);

        // On each tab switch the floating view's visibility is recalculated and the protocol is
        // checked again, so an unsigned user is prompted again on any tab.
        alphaTabsIndicator.setOnTabChangedListner(position -> {
            tabIndex = position;
            updateChatFloatVisibility();
            checkProtocol();
        });
        chatFloatView = new CFloatChatView(this);
        // A click opens a chat with the contact whose id and name are stored in SPUtils; if the
        // stored id is empty the click does nothing.
        chatFloatView.setOnClickListener(v -> {
            String xiaohuiName = SPUtils.getInstance(this).getString("XIAOHUINO", "");
            String nameX = SPUtils.getInstance(this).getString("XIAOHUINAME", "");
            if (!TextUtils.isEmpty(xiaohuiName)) {
                Bundle bundle = new Bundle();
                bundle.putString("from", xiaohuiName);
                bundle.putString("fromName", nameX);
                ARouterUtils.navigateWithBundle(this, "/news/chat", bundle);
            }
        });
    }

    /**
     * Shows the floating view only on tab 0, and only when the stored flag is exactly "true"; an
     * unset flag counts as "true", and any other value, or any other tab, hides it.
     */
    public final void updateChatFloatVisibility() {
        if (tabIndex == 0) {
            String diqiuShow = SPUtils.getInstance(AppUtils.getContext()).getString("XIAOHUISHOW", "true");
            if (diqiuShow.equals("true")) {
                chatFloatView.show();
            } else {
                chatFloatView.hide();
            }
        } else {
            chatFloatView.hide();
        }
    }

    /**
     * Returns early while a privacy dialog is on screen, so dialogs do not stack. The signed flag
     * is stored per user under "SIGNED_PROTOCOL_" plus the upper-cased username, so "alice" reads
     * SIGNED_PROTOCOL_ALICE. Only when that flag is false does it ask the presenter.
     */
    public final void checkProtocol() {
        if (privacyDialog != null && privacyDialog.isShowing()) {
            return;
        }
        String userName = PreferencesUtils.getStringPref(currentContext, "username").toUpperCase();
        boolean isAgree = PreferencesUtils.getBooleanPref(currentContext, "SIGNED_PROTOCOL_" + userName);
        if (isAgree) {
            return;
        }

        presenter.checkProtocol();
    }

    /**
     * Relies on index 0 holding the NewsFragment.
     */
    public final void scrollNewsToTop() {
        NewsFragment fragment = (NewsFragment) fragments.get(0);
        fragment.scrollToUnreadMessage();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When a child screen returns the friend-deleted result code, it broadcasts the
        // user-change action that MsgReceiver listens for, so the news sessions reload.
        if (resultCode == ActivityResultConfig.DEL_FRIEND_ACTION.index) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.android.qq.userchange"));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (chatFloatView != null) {
            chatFloatView.release();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(msgReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(userAccessReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(msgUnreadReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(addFriendReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(privacyShowReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is taken over by a confirmation dialog. On confirm, a global LogoutAction broadcast
        // with the "conflict" extra is sent and the activity finishes. Returning true stops the
        // default back handling from closing the screen at once.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            new ZentariaAlertDialog().showAlert(MainActivity.this,
                    getString(R.string.tip), getString(R.string.quite_system),
                    (dialog, which) -> {
                        if (dialog) {
                            Intent intent = new Intent("LogoutAction");
                            intent.putExtra("conflict", "conflict");
                            sendBroadcast(intent);
                            finish();
                        }
                    });
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onPause() {
        // The floating view is hidden whenever the screen leaves the foreground; onResume decides
        // again whether to show it.
        chatFloatView.hide();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 1 matches the request made in AddFriendReceiver. If the permissions are
        // granted, the QR scanner opens for a result with request code 100.
        permissionUtils.handlePermissionResult(requestCode, grantResults, 1, (isGranted) -> {
            if (isGranted) {
                ARouterUtils.navigateForResult(this, "/news/ScanQr", 100);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume refreshes sessions, the floating view, the news sessions (index 0), the
        // contact list after remark changes (index 1) and the profile data (index 3).
        presenter.refreshSession();

        NotificationUtils.isNotificationEnabled(this);

        updateChatFloatVisibility();

        ((NewsFragment) fragments.get(0)).reloadSessions();
        ((ContractsFragment) fragments.get(1)).reloadAfterRemarkChange();
        MeFragment meFragment = (MeFragment) fragments.get(3);
        meFragment.refreshUserInfo();

        // The version check is posted to tabView's message queue and runs 300 ms after resume.
        tabView.postDelayed(() -> presenter.checkAppVersion(), 300);
    }

    /**
     * Every registration goes through LocalBroadcastManager, so these receivers only hear
     * broadcasts sent inside this process; the LogoutAction sent elsewhere in this class uses the
     * global sendBroadcast instead.
     */
    public final void registerReceivers() {
        userAccessReceiver = new UserAccessReceiver();
        IntentFilter filterUser = new IntentFilter("com.android.qq.changeallows");
        filterUser.addAction("com.android.qq.addfriend.tip");
        LocalBroadcastManager.getInstance(this).registerReceiver(userAccessReceiver, filterUser);
        //handle-message
        msgReceiver = new MsgReceiver();
        // MsgReceiver gets both the message-operation and the user-change actions, and reacts the
        // same way to each.
        IntentFilter filterMsg = new IntentFilter("com.android.qq.msgoper");//message operation
        filterMsg.addAction("com.android.qq.userchange");//user change
        LocalBroadcastManager.getInstance(this).registerReceiver(msgReceiver, filterMsg);
        //handle-message-unread
        msgUnreadReceiver = new MsgUnreadReceiver();
        // The unread-count and user-info actions share one receiver, which branches on the action.
        IntentFilter filterMsgUnread = new IntentFilter();
        filterMsgUnread.addAction("com.android.qq.msgoper.unread");
        filterMsgUnread.addAction("com.android.qq.userinfo");
        LocalBroadcastManager.getInstance(this).registerReceiver(msgUnreadReceiver, filterMsgUnread);
        addFriendReceiver = new AddFriendReceiver();
        // AddFriendReceiver handles three actions: a friend request, the QR-scan permission check,
        // and an auto-accepted subscription.
        IntentFilter filterAddFriend = new IntentFilter("com.android.qq.addfriend");
        filterAddFriend.addAction("com.android.qq.qrPermission");
        filterAddFriend.addAction("com.android.qq.addfriend.subscribe");
        LocalBroadcastManager.getInstance(this).registerReceiver(addFriendReceiver, filterAddFriend);
        privacyShowReceiver = new PrivacyShowReceiver();
        IntentFilter filterPrivacy = new IntentFilter("com.android.qq.showprivacydialog");
        LocalBroadcastManager.getInstance(this).registerReceiver(privacyShowReceiver, filterPrivacy);
    }

    /**
     * Needs privacyDialog to be non-null; it is called only from showProtocol right after the
     * dialog is built. After showing the dialog it caps the height at 70% of the screen height,
     * but only when that value is over 500 px and the display is taller. On a 1920 px screen 1344
     * > 500, so the height becomes 1344; on a 600 px screen 420 is not over 500 and the default
     * height stays. Any exception from the window access is printed and swallowed.
     */
    public final void showPrivacyDialog() {
        if (!privacyDialog.isShowing()) {
            privacyDialog.show();
            Display d = getWindowManager().getDefaultDisplay();
            try {
                WindowManager.LayoutParams p = privacyDialog.getWindow().getAttributes();
                double ratio = 0.70d;
                int windowH = (int) (ScreenUtil.getScreenHeight() * ratio);

                ScreenUtil.getInstance(currentContext).refresh();
                if (windowH > 500 && d.getHeight() > windowH) {
                    p.height = windowH;
                    privacyDialog.getWindow().setAttributes(p);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void startXmppService() {
        try {
            // Any exception from startService is printed and swallowed, so screen setup carries on
            // without the service.
            startService(new Intent(this,
                    XmppService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    public void login() {
        //logout
        CLogUtil.log("LogoutAction", "====LogoutAction===login=");
        sendBroadcast(new Intent("LogoutAction"));

        PreferencesUtils.putStringPref(this, "isLogin", "false");

        ARouterUtils.navigateInNewTask(this, "/login/index");
    }

    @Override
    public void onSignProtocolResult(boolean isQuit) {
        // Dismisses the privacy dialog whatever the value of isQuit.
        if (privacyDialog != null && privacyDialog.isShowing()) {
            privacyDialog.dismiss();
        }
    }

    @Override
    public void showUpdate(VersionBean versionBean) {
        // A compulsory value of "N" gives an optional update with confirm and cancel. Any other
        // value shows only confirm on a non-cancelable dialog, so the user cannot skip the
        // download. Every download reports through updateListener.
        final String compulsory = versionBean.getCompulsory();
        final String loc = versionBean.getLoc();
        String content = versionBean.getContent();
        if (compulsory.equals("N")) {
            new AlertDialog.Builder(this).setTitle(getString(R.string.download_update)).setMessage(content).setCancelable(false)
                    .setPositiveButton("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            presenter.downloadApk(loc, updateListener);
                        }
                    }).setPositiveButton(getString(R.string.confirm), (dialog, which) -> {
                presenter.downloadApk(loc, updateListener);
            }).setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                dialog.dismiss();
            }).show();
        } else {
            new AlertDialog.Builder(this).setTitle(getString(R.string.download_update)).setMessage(content).setCancelable(false)
                    .setPositiveButton(getString(R.string.confirm), (dialog, which) -> {
                        presenter.downloadApk(loc, updateListener);
                    }).show();
        }
    }

    @Override
    public void showPolicy(UserPolicy userPolicy) {
        // The file and media allowances go into SPUtils, while the meeting flag goes into
        // PreferencesUtils, so readers must use the matching store.
        SPUtils.getInstance(this).put("MAX_FILE_SIZE", userPolicy.getMAX_FILE_SIZE());
        SPUtils.getInstance(this).put("PHONE_FILEALLOW", userPolicy.getPHONE_FILEALLOW());
        SPUtils.getInstance(this).put("PHONE_FILERECEIVEALLOW", userPolicy.getPHONE_FILERECEIVEALLOW());
        SPUtils.getInstance(this).put("PHONE_PICALLOW", userPolicy.getPHONE_PICALLOW());
        SPUtils.getInstance(this).put("PHONE_TEXTALLOW", userPolicy.getPHONE_TEXTALLOW());
        SPUtils.getInstance(this).put("PHONE_VOICEALLOW", userPolicy.getPHONE_VOICEALLOW());

        PreferencesUtils.putStringPref(this, "MEETING_APPLY", userPolicy.getMEETING_APPLY());
    }

    @Override
    public void showDownloadProgress() {
        // Nothing is built when notifications are disabled; downloadNotification then stays null
        // and updateListener's progress calls return early.
        if (!NotificationUtils.isNotificationEnabled(this)) {
            return;
        }
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent();

        intent.setAction("com.zentaria.meet.showNotification.action");
        // An action-only intent wrapped with request code 2001; FLAG_UPDATE_CURRENT replaces the
        // extras of an existing matching PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 2001, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        // The builder is chosen by API level: 22 to 25 use NotificationCompat, below 22 uses the
        // framework builder, and 26 and up first create the channel the compat builder names.
        if (Build.VERSION.SDK_INT < 26 && Build.VERSION.SDK_INT >= 22) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "juihui_notification_id");
            builder.setContentTitle(getString(R.string.app_name));
            builder.setContentText(getText(R.string.start_download));
            builder.setAutoCancel(true);
            builder.setOnlyAlertOnce(true);
            builder.setDefaults(8);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentIntent(pendingIntent);
            downloadNotification = builder.build();
        } else if (Build.VERSION.SDK_INT <= 22) {
            downloadNotification = new Notification.Builder(this).setAutoCancel(true)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getText(R.string.start_download))
                    .setContentIntent(pendingIntent)
                    .setOnlyAlertOnce(true)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setWhen(System.currentTimeMillis())
                    .setDefaults(8).build();
        } else if (Build.VERSION.SDK_INT >= 26) {//Build.VERSION_CODES.O

            // On 26 and up the channel has high importance but no lights, vibration, sound or
            // badge, so progress updates stay silent.
            String description = getString(R.string.notification_tip);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel("juihui_notification_id",
                    "Default", importance);
            mChannel.setDescription(description);
            mChannel.enableLights(false);
            mChannel.enableVibration(false);
            mChannel.setVibrationPattern(new long[]{0});
            mChannel.setSound(null, null);
            mChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(mChannel);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "juihui_notification_id");
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentTitle(getString(R.string.app_name));
            builder.setContentText(getText(R.string.start_download));
            builder.setOnlyAlertOnce(true);
            builder.setAutoCancel(true);
            downloadNotification = builder.build();
        }
        // The content view is replaced with the download layout, whose progress bar starts at 0 of
        // 100. Id 12234 is shared with updateListener, so each update replaces this same
        // notification.
        downloadNotification.contentView = new RemoteViews(getPackageName(),
                R.layout.notification_download_app);
        downloadNotification.contentView.setProgressBar(R.id.pb, 100, 0, false);
        notificationManager.notify(12234, downloadNotification);
    }

    @Override
    public void showProtocol(boolean isSigned, List<ProtocolInfo> protocolInfoList, ProtocolDetailInfo protocolDetailInfo) {
        if (isSigned) {
            return;
        }

        if (protocolInfoList != null) {
            privacyDialog = new PrivacyDialog(this);
            privacyDialog.setOnAgreeClickListener(() -> {
                StringBuilder protcolIds = new StringBuilder();
                for (int i = 0; i < protocolInfoList.size(); i++) {
                    // Puts a comma after every id except the last, so ids 3, 7 and 9 produce
                    // "3,7,9"; an empty list signs "".
                    if (i == protocolInfoList.size() - 1) {
                        protcolIds.append(protocolInfoList.get(i).getProtocolId());
                    } else {
                        protcolIds.append(protocolInfoList.get(i).getProtocolId()).append(",");
                    }
                }

                presenter.signProtocol(protcolIds.toString());
            });
            privacyDialog.setOnDisAgreeClickListener(() -> {
                Intent intent = new Intent("LogoutAction");
                intent.putExtra("conflict", "conflict");
                sendBroadcast(intent);
                finish();
            });
            privacyDialog.setProtocolData(2, null, protocolInfoList);
            showPrivacyDialog();
        } else if (protocolDetailInfo != null) {
            privacyDialog = new PrivacyDialog(this);
            privacyDialog.setOnAgreeClickListener(() -> {
                presenter.signProtocol(protocolDetailInfo.getProtocolId());
            });
            privacyDialog.setOnDisAgreeClickListener(() -> {
                Intent intent = new Intent("LogoutAction");
                intent.putExtra("conflict", "conflict");
                sendBroadcast(intent);
                finish();
            });
            privacyDialog.setProtocolData(1, protocolDetailInfo, null);
            showPrivacyDialog();
        }
    }

    /**
     * Given to every downloadApk call. onUpdateStatus cancels all notifications this app has
     * posted, including the download one.
     */
    public OnUpdateListener updateListener = new OnUpdateListener() {
        @Override
        public void onUpdateStatus(String path) {
            if (notificationManager != null) {
                notificationManager.cancelAll();
            }
        }

        @Override
        public void onUpdateProgress(String key, int percent) {
            // Returns early when showDownloadProgress never built a notification, for example when
            // notifications were disabled.
            if (downloadNotification == null || notificationManager == null) {
                return;
            }

            // A percent of -1 swaps the bar for the status text; any other value shows the bar at
            // that percent out of 100, then the notification is re-posted under the same id.
            if (percent == -1) {
                downloadNotification.contentView.setViewVisibility(R.id.tvDownStatus, View.VISIBLE);
                downloadNotification.contentView.setViewVisibility(R.id.pb, View.GONE);
            } else {
                downloadNotification.contentView.setViewVisibility(R.id.tvDownStatus, View.GONE);
                downloadNotification.contentView.setViewVisibility(R.id.pb, View.VISIBLE);
                downloadNotification.contentView.setProgressBar(R.id.pb, 100, percent, false);
            }
            notificationManager.notify(12234, downloadNotification);
        }
    };

    @Override
    public int getLayoutID() {
        return R.layout.activity_main;
    }

    @Override
    public boolean isAddWatermark() {
        return false;
    }

    public class PrivacyShowReceiver extends BroadcastReceiver {
        private PrivacyShowReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String refresh_data = intent.getAction();
            if (TextUtils.isEmpty(refresh_data)) {
                return;
            }

        }
    }

    public class AddFriendReceiver extends BroadcastReceiver {
        private AddFriendReceiver() {
        }

        @Override
        public void onReceive(Context context, final Intent intent) {
            String refresh_data = intent.getAction();
            if (TextUtils.isEmpty(refresh_data)) {
                return;
            } else if (refresh_data.equals("com.android.qq.qrPermission")) {
                permissionUtils = PermissionUtils.getInstance();
                String[] given = permissionUtils.getDeniedPermissions(MainActivity.this,
                        permissionUtils.storagePermissions,
                        permissionUtils.cameraPermissions);

                if (given != null && given.length != 0) {
                    permissionUtils.requestPermissions(MainActivity.this, given, 1);
                } else {
                    ARouterUtils.navigateForResult(MainActivity.this, "/news/ScanQr", 100);
                }
                return;
            } else if (refresh_data.equals("com.android.qq.addfriend.subscribe")) {
                // A subscription is accepted at once without a dialog; the final true tells the
                // presenter this came from the subscribe path.
                String fromX = intent.getStringExtra("from");
                presenter.handleFriendRequest(true, fromX, true);
                return;
            }

            // A plain friend request shows a dialog that cannot be cancelled, so the user must
            // choose; agree and disagree both pass false as the final argument.
            String fromX = intent.getStringExtra("from");
            AppDialg appDialg = new AppDialg(MainActivity.this);
            appDialg.setMessage(getString(R.string.tip));
            appDialg.setTitleText(getString(R.string.add_friend_template, fromX));
            appDialg.setLeftButtonText(getString(R.string.disagree));
            appDialg.setRightButtonText(getString(R.string.agree));
            appDialg.setTouchOutsideCancelable(false);
            appDialg.setCancelable(false);
            appDialg.setRightClickListener(r -> {
                appDialg.dismiss();
                presenter.handleFriendRequest(true, fromX, false);
            });
            appDialg.setLeftClickListener(l -> {
                appDialg.dismiss();
                presenter.handleFriendRequest(false, fromX, false);
            });
            appDialg.show();
        }
    }

    public class MsgReceiver extends BroadcastReceiver {
        private MsgReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both registered actions reload the news sessions; the log records which page is
            // showing.
            CLogUtil.log("loadMsgData", "====onReceive===" + viewPager.getCurrentItem());
            NewsFragment newsFragment = (NewsFragment) fragments.get(0);
            newsFragment.reloadSessions();
        }
    }

    //unread tab
    public class MsgUnreadReceiver extends BroadcastReceiver {
        private MsgUnreadReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            // The user-info action re-initialises the profile fragment, and the instanceof check
            // guards the cast.
            if ("com.android.qq.userinfo".equals(intent.getAction())) {
                Fragment fragment = fragments.get(3);
                if (fragment instanceof MeFragment) {
                    ((MeFragment) fragment).initData();
                }
            } else {
                // The count is read under a key equal to the action name; a missing key reads as 0
                // and clears the badge. Any value of 0 or less also clears it.
                int unreadNum = intent.getExtras().getInt("com.android.qq.msgoper.unread");

                if (unreadNum > 0) {
                    tabView.showNumber(unreadNum);
                } else {
                    tabView.removeShow();
                }
            }
        }
    }

    public class UserAccessReceiver extends BroadcastReceiver {
        private UserAccessReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The add-friend tip carries a MsgSessionBean under a key equal to the action; it is
            // added to the front of the news sessions only if not already there.
            if ("com.android.qq.addfriend.tip".equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                String tipKey = "com.android.qq.addfriend.tip";
                MsgSessionBean msgSessionBean = (MsgSessionBean) bundle.get(tipKey);

                NewsFragment newsFragment = (NewsFragment) fragments.get(0);
                newsFragment.prependSessionIfAbsent(msgSessionBean);
            } else {
                // The permission-change action reloads the user's permissions through the
                // presenter.
                presenter.loadUserPermissions();
            }
        }
    }
}
