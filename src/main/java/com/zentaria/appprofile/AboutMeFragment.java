/*
 * Shows the app version and a QR code, and handles the update check and APK download for the
 * settings presenter. initView wires the rows: the update row calls presenter.checkVersion, and
 * the protocols row opens another screen. The class implements the SettingsView callbacks
 * showLatestVersion, showNewVersion and showDownloading. Confirming a new version calls
 * presenter.downloadApk with updateListener. showDownloading builds a notification with a
 * progress-bar layout and keeps it and its manager in fields. updateListener then reads those
 * fields to redraw progress or clear notifications.
 */
package com.zentaria.appprofile;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.zentaria.appprofile.settings.SettingsPresenter;
import com.zentaria.appprofile.settings.SettingsView;
import com.zentaria.baselib.utils.ZentariaThreadExecutor;
import com.zentaria.business.listener.OnUpdateListener;
import com.zentaria.business.mvp.ZentariaFragment;
import com.zentaria.business.notify.NotificationUtils;
import com.zentaria.business.router.ARouterUtils;
import com.zentaria.common.utils.CommonUtil;
import com.zentaria.common.utils.QrGenerateUtils;
import com.zentaria.http.bean.VersionBean;

public class AboutMeFragment extends ZentariaFragment<SettingsView, SettingsPresenter> implements SettingsView {

    public static AboutMeFragment newInstance() {
        AboutMeFragment fragment = new AboutMeFragment();
        return fragment;
    }

    @Override
    public void initData() {
    }

    @Override
    public void showLatestVersion() {
        // Not cancelable by back press or an outside touch, so the confirm button is the only way
        // to close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setMessage(getString(R.string.download_update_no))
                .setCancelable(false)
                .setNeutralButton(getString(R.string.confirm), (dialog1, which) -> {
                    dialog1.dismiss();
                });
        builder.show();
    }


    @Override
    public int getLayoutID() {
        return R.layout.me_fragment_aboutme;
    }

    @Override
    public String getTitleName() {
        return getString(R.string.about);
    }

    @Override
    public void initView(View root) {
        ((TextView) root.findViewById(R.id.fragment_bout_version)).setText(CommonUtil.getVersionName(getContext()));
        // The QR bitmap is built on the shared executor so the encoding stays off the main thread.
        // img.post hands the result back to the UI thread, because views may only be touched
        // there.
        ImageView img = ((ImageView) root.findViewById(R.id.fragment_bout_pic));
        ZentariaThreadExecutor.getExecutor().execute(() -> {
            try {
                // The launcher icon's bitmap is passed along with the text. On any exception the
                // trace is printed and the image view stays empty.
                final Bitmap bitmap = QrGenerateUtils.createQrCode("http://downloads.example:8081/pic/app/juhui/download.html",
                        ((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap());
                img.post(()->{
                    img.setImageBitmap(bitmap);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // This row only shows an informational dialog, which is cancelable, unlike the update
        // dialogs.
        root.findViewById(R.id.functionLayout).setOnClickListener(v ->
                new AlertDialog.Builder(getContext())
                        .setMessage(getString(R.string.function_develop_tip))
                        .setCancelable(true)
                        .setNeutralButton(getString(R.string.confirm), (dialog, which) -> {
                            dialog.dismiss();
                        }).show());

        root.findViewById(R.id.updateLayout).setOnClickListener(v -> presenter.checkVersion());

        // Opens ContentActivity, which is routed at /profile/settings, with the tag protocolList;
        // ContentActivity maps that tag to ProtocolFragment.
        root.findViewById(R.id.protocolsLayout).setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("tag", "protocolList");
            ARouterUtils.navigateWithBundle(getContext(),
                    "/profile/settings", bundle);
        });
    }

    @Override
    public SettingsPresenter createPresenter() {
        return new SettingsPresenter();
    }

    @Override
    public void showNewVersion(VersionBean bean) {
        String compulsory = bean.getCompulsory();
        String loc = bean.getLoc();
        String content = bean.getContent();
        // The compulsory value "N" gives an optional update with a cancel button. Any other value
        // gives a non-cancelable dialog with only the confirm button, so starting the download is
        // the only way out.
        if (compulsory.equals("N")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                    .setTitle(getString(R.string.download_update))
                    .setMessage(content)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.confirm), (dialog, which) -> {
                        // The updateListener passed here is the one that redraws the download
                        // notification.
                        presenter.downloadApk(loc, updateListener);
                    })
                    .setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                        dialog.dismiss();
                    });
            builder.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                    .setTitle(getString(R.string.download_update))
                    .setMessage(content)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.confirm), (dialog, which) -> {
                        presenter.downloadApk(loc, updateListener);
                    });
            builder.show();
        }
    }

    /**
     * Both fields are set by showDownloading and stay null until it runs with notifications
     * enabled. updateListener checks both for null before using them.
     */
    public NotificationManager notificationManager;
    public Notification notification;

    @Override
    public void showDownloading() {
        // When the user has turned off notifications for the app, nothing is posted and the fields
        // keep their earlier values.
        if (NotificationUtils.isNotificationEnabled(getContext())) {
            notificationManager =
                    (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent();
            intent.setAction("com.zentaria.meet.showNotification.action");
            // FLAG_UPDATE_CURRENT makes a repeat call reuse the same PendingIntent and replace its
            // extras with this intent's.
            PendingIntent pIntent = PendingIntent.getActivity(getContext(), 2001, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // API levels 22 to 25 use NotificationCompat here, and those releases ignore the
            // channel id. Level 22 never reaches the next branch, so that branch serves only
            // levels below 22.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getContext(), "juihui_notification_id");
                mBuilder.setContentTitle(getString(R.string.app_name));
                mBuilder.setContentText(getText(R.string.start_download));
                mBuilder.setAutoCancel(true);
                mBuilder.setOnlyAlertOnce(true);
                mBuilder.setDefaults(8);
                mBuilder.setSmallIcon(R.mipmap.ic_launcher);
                mBuilder.setContentIntent(pIntent);
                notification = mBuilder.build();
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                Notification.Builder mBuilder;
                mBuilder = new Notification.Builder(getContext())
                        .setAutoCancel(true)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(getText(R.string.start_download))
                        .setContentIntent(pIntent)
                        .setOnlyAlertOnce(true)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setWhen(System.currentTimeMillis())
                        .setDefaults(8);
                notification = mBuilder.build();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String tip = getString(R.string.notification_tip);
                NotificationChannel channel = new NotificationChannel("juihui_notification_id",
                        "Default",
                        NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription(tip);
                channel.enableLights(false);
                channel.enableVibration(false);
                channel.setVibrationPattern(new long[]{0l});
                channel.setSound(null, null);
                channel.setShowBadge(false);
                notificationManager.createNotificationChannel(channel);
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getContext(), "juihui_notification_id");
                mBuilder.setSmallIcon(R.mipmap.ic_launcher);
                mBuilder.setContentTitle(getString(R.string.app_name));
                mBuilder.setContentText(getText(R.string.start_download));
                mBuilder.setOnlyAlertOnce(true);
                mBuilder.setAutoCancel(true);
                notification = mBuilder.build();
            }
            // The three branches together cover every API level, so notification is always built
            // before this line. Its content view is replaced by the download layout with a
            // progress bar at 0 of 100.
            notification.contentView = new RemoteViews(getContext().getPackageName(), R.layout.notification_download_app);
            notification.contentView.setProgressBar(R.id.pb, 100, 0, false);
            // updateListener reuses id 12234, so its notify calls replace this notification in
            // place.
            notificationManager.notify(12234, notification);
        }
    }

    /**
     * Static accessors used by the anonymous updateListener. They read the fields at call time, so
     * a later showDownloading call is picked up.
     */
    public static NotificationManager getNotificationManager(
            AboutMeFragment fragment) {
        return fragment.notificationManager;
    }

    public static Notification getNotification(
            AboutMeFragment fragment) {
        return fragment.notification;
    }

    public OnUpdateListener updateListener = new OnUpdateListener() {

        @Override
        public void onUpdateStatus(String action) {
            // Any status change clears every notification this app has posted, not only the
            // download one.
            if (getNotificationManager(AboutMeFragment.this) != null) {
                getNotificationManager(AboutMeFragment.this).cancelAll();
            }
        }

        @Override
        public void onUpdateProgress(String action, int progress) {
            if (getNotification(AboutMeFragment.this) != null &&
                    getNotificationManager(AboutMeFragment.this) != null) {
                // A progress of -1 hides the bar and shows the status text instead. Other values
                // are drawn against a maximum of 100, so 45 fills 45% of the bar.
                if (progress == -1) {
                    getNotification(AboutMeFragment.this).contentView.setViewVisibility(R.id.tvDownStatus, View.VISIBLE);
                    getNotification(AboutMeFragment.this).contentView.setViewVisibility(R.id.pb, View.GONE);
                } else {
                    getNotification(AboutMeFragment.this).contentView.setViewVisibility(R.id.tvDownStatus, View.GONE);
                    getNotification(AboutMeFragment.this).contentView.setViewVisibility(R.id.pb, View.VISIBLE);
                    getNotification(AboutMeFragment.this).contentView.setProgressBar(R.id.pb, 100, progress, false);
                }
                // Changes to RemoteViews only reach the screen when the notification is posted
                // again, so every update calls notify.
                getNotificationManager(AboutMeFragment.this).notify(12234, getNotification(AboutMeFragment.this));
            }
        }
    };

}
