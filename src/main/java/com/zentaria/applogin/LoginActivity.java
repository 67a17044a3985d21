/*
 * Login screen holding two fragments in one container, a login form and a logged-in view, and
 * showing one depending on whether a username is saved. On start it broadcasts a LogoutAction and
 * asks LoginPresenter for a version check and a device logout. It drives the update flow: a
 * confirm dialog, then a progress notification that the presenter's download updates through
 * updateListener. notificationManager and notification are shared between showUpdateNotification,
 * which creates them, and updateListener, which refreshes and cancels them.
 */
package com.zentaria.applogin;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zentaria.applogin.fragment.LoginFragment;
import com.zentaria.applogin.fragment.LoginedFragment;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.business.listener.OnUpdateListener;
import com.zentaria.business.mvp.ZentariaActivity;
import com.zentaria.business.notify.NotificationUtils;
import com.zentaria.http.bean.PolicyBean;
import com.zentaria.http.bean.VersionBean;

@Route(path = "/login/index")
public class LoginActivity extends ZentariaActivity<LoginView, LoginPresenter> implements LoginView {

    /**
     * Both fragments are created and added in initView; later code only hides and shows them,
     * never replaces them.
     */
    public LoginFragment loginFragment;
    public LoginedFragment loginedFragment;
    /**
     * Both stay null until showUpdateNotification runs with notifications enabled, so
     * updateListener checks them before use.
     */
    public NotificationManager notificationManager;
    public Notification notification;

    @Override
    public boolean isAddWatermark() {
        return false;
    }

    @Override
    public int getLayoutID() {
        return R.layout.login_activity;
    }

    @Override
    public void initData() {
        sendBroadcast();
        String username = PreferencesUtils.getStringPref(currentContext, "username");
        // A missing or empty saved username shows the login form; any other value shows the
        // logged-in fragment.
        if (TextUtils.isEmpty(username)) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.hide(loginedFragment);
            transaction.show(loginFragment);
            transaction.commit();
        } else {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.hide(loginFragment);
            transaction.show(loginedFragment);
            transaction.commit();
        }
    }

    public final void sendBroadcast() {
        // Sends a LogoutAction broadcast carrying the extra conflict=conflict to any receiver
        // registered for that action.
        Intent intent = new Intent("LogoutAction");
        intent.putExtra("conflict", "conflict");
        sendBroadcast(intent);

    }

    @Override
    public void initView() {
        loginFragment = new LoginFragment();
        loginedFragment = new LoginedFragment();

        // Both fragments go into the same container and stay attached; initData and switchFragment
        // decide which one is visible.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.loginFrameLayout, loginFragment);
        transaction.add(R.id.loginFrameLayout, loginedFragment);
        transaction.commit();

        // The version check and device logout run on every creation; logout returns early when no
        // device token is stored.
        presenter.checkAppVersion();

        presenter.logout();
    }

    @Override
    public LoginPresenter createPresenter() {
        return new LoginPresenter();
    }

    @Override
    public void showUpdateDialog(VersionBean version) {
        String compulsory = version.getCompulsory();
        String loc = version.getLoc();
        String content = version.getContent();
        // A compulsory value of N adds a cancel button; any other value leaves confirm as the only
        // button, and setCancelable(false) blocks back and outside taps in both cases.
        if (compulsory.equals("N")) {
            new AlertDialog.Builder(this).setTitle(getString(R.string.download_update))
                    .setMessage(content)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.confirm),
                            (dialog, which) -> presenter.downloadUpdate(loc, updateListener))
                    .setNegativeButton(getString(R.string.cancel),
                            (dialog, which) -> dialog.dismiss())
                    .show();
        } else {
            new AlertDialog.Builder(this).setTitle(getString(R.string.download_update))
                    .setMessage(content)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.confirm),
                            (dialog, which) -> presenter.downloadUpdate(loc, updateListener))
                    .show();
        }

    }

    /**
     * Receives download callbacks from LoginPresenter.downloadUpdate; onUpdateStatus is called
     * both on error and on completion, and clears every notification this app has posted.
     */
    public OnUpdateListener updateListener = new OnUpdateListener() {
        @Override
        public void onUpdateStatus(String status) {
            if (notificationManager != null) {
                notificationManager.cancelAll();
            }
        }

        @Override
        public void onUpdateProgress(String status, int progress) {
            if (notification != null && notificationManager != null) {

                // The presenter sends -1 when the total size is unknown, so the status text
                // replaces the bar; otherwise the bar shows the value out of 100, e.g. 42 fills 42
                // of 100.
                if (progress == -1) {
                    notification.contentView.setViewVisibility(R.id.tvDownStatus,
                            View.VISIBLE);
                    notification.contentView.setViewVisibility(R.id.pb,
                            View.GONE);
                } else {
                    notification.contentView.setViewVisibility(R.id.tvDownStatus,
                            View.GONE);
                    notification.contentView.setViewVisibility(R.id.pb,
                            View.VISIBLE);
                    notification.contentView.setProgressBar(R.id.pb, 100,
                            progress, false);
                }
                // Posting again with the same id as showUpdateNotification updates that
                // notification instead of adding a new one.
                notificationManager.notify(12234, notification);
            }
        }
    };

    @Override
    public void showUpdateNotification() {
        // Nothing is built when notifications are disabled, leaving both fields null so progress
        // callbacks do nothing.
        if (NotificationUtils.isNotificationEnabled(this)) {
            notificationManager = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent();
            intent.setAction("com.zentaria.meet.showNotification.action");
            PendingIntent notificationIntent = PendingIntent.getActivity(this, 2001, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            int sdkInt = Build.VERSION.SDK_INT;
            // Three branches by API level: from LOLLIPOP_MR1 up to just below O the compat builder
            // is used, below LOLLIPOP_MR1 the platform builder, and from O on a channel is created
            // first, as notifications there need one.
            if (sdkInt < Build.VERSION_CODES.O && sdkInt >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
                        "juihui_notification_id");
                builder.setContentTitle(getString(R.string.app_name));
                builder.setContentText(getText(R.string.start_download));
                builder.setAutoCancel(true);
                builder.setOnlyAlertOnce(true);
                builder.setDefaults(8);
                builder.setSmallIcon(R.mipmap.ic_launcher);
                builder.setContentIntent(notificationIntent);
                notification = builder.build();
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                notification = new Notification.Builder(this).setAutoCancel(true)
                        .setContentTitle(this.getString(R.string.app_name))
                        .setContentText(getText(R.string.start_download))
                        .setContentIntent(notificationIntent)
                        .setOnlyAlertOnce(true).setSmallIcon(R.mipmap.ic_launcher)
                        .setWhen(System.currentTimeMillis()).setDefaults(8).build();
            } else {
                // Always true here, because the earlier branches cover every level below O.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String id = "juihui_notification_id";
                    String description = getString(R.string.notification_tip);
                    int importance = NotificationManager.IMPORTANCE_HIGH;

                    // The channel id matches the one given to the builder below, which ties the
                    // notification to this channel.
                    NotificationChannel channel = new NotificationChannel(id, "Default", importance);

                    channel.setDescription(description);
                    // 关闭指示灯
                    channel.enableLights(false);
                    // 设置是否应该震动
                    channel.enableVibration(false);
                    // 设置震动模式
                    channel.setVibrationPattern(new long[]{0L});
                    // 关闭提示音
                    channel.setSound(null, null);
                    // 不展示角标
                    channel.setShowBadge(false);
                    notificationManager.createNotificationChannel(channel);
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
                            "juihui_notification_id");
                    builder.setSmallIcon(R.mipmap.ic_launcher);
                    builder.setContentTitle(getString(R.string.app_name));
                    builder.setContentText(getText(R.string.start_download));
                    builder.setOnlyAlertOnce(true);
                    builder.setAutoCancel(true);
                    notification = builder.build();
                }
            }

            // Every branch replaces the built content with the custom download layout, starting
            // the bar at 0 of 100; updateListener later changes this same RemoteViews.
            notification.contentView = new RemoteViews(getPackageName(),
                    R.layout.notification_download_app);
            notification.contentView.setProgressBar(R.id.pb, 100, 0, false);
            notificationManager.notify(12234, notification);
        }
    }

    @Override
    public void onLoginSuccess(PolicyBean policy, String account, String password) {
    }

    /**
     * true shows the login form and false the logged-in fragment; hideKeyboard is called on the
     * fragment about to be shown.
     */
    public void switchFragment(boolean logout) {
        if (logout) {
            loginFragment.hideKeyboard();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.show(loginFragment);
            transaction.hide(loginedFragment);
            transaction.commit();
        } else {
            loginedFragment.hideKeyboard();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.show(loginedFragment);
            transaction.hide(loginFragment);
            transaction.commit();
        }
    }


}
