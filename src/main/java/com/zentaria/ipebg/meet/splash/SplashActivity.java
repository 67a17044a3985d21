/*
 * Runs the splash screen: initData checks storage and camera permissions and asks for any that are
 * denied, and once all are granted enterApp starts background work and the countdown. When the
 * countdown ends, or when the user taps the welcome text, control passes to the presenter's
 * verifyLogin, which calls back login or openChatMain to route onward and finish this activity.
 * The countdownTimer field is shared state: initView builds it, enterApp starts it only if it is
 * still non-null, and cancelCountDown cancels it and clears it.
 */
package com.zentaria.ipebg.meet.splash;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentaria.baselib.permission.CheckPermission;
import com.zentaria.baselib.permission.PermissionUtils;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.business.mvp.ZentariaActivity;
import com.zentaria.business.router.ARouterUtils;
import com.zentaria.common.utils.image.ImageUtils;
import com.zentaria.http.ZentariaHttpClient;
import com.zentaria.ipebg.meet.R;

public class SplashActivity extends ZentariaActivity<SplashView, SplashPresenter> implements SplashView {
    public ImageView splashImageView;
    public TextView welcomeTextView;
    public PermissionUtils permissionUtils;
    public CountDownTimer countDownTimer;

    @Override
    public boolean isAddWatermark() {
        return false;
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_splash;
    }

    @Override
    public void initData() {
        permissionUtils = PermissionUtils.getInstance();
        String[] permission = permissionUtils.getDeniedPermissions(
                currentContext,
                permissionUtils.storagePermissions,
                permissionUtils.cameraPermissions
        );
        // A null or empty result means nothing is denied, so the app is entered without showing a
        // dialog.
        if (permission == null || permission.length == 0) {
            enterApp();
        } else {
            // Request code 1 must match the 1 that onRequestPermissionsResult passes to
            // handlePermissionResult, or the grant is never turned into enterApp.
            permissionUtils.requestPermissions((Activity) currentContext, permission, 1);
        }
    }

    @Override
    public void initView() {
        splashImageView = findViewById(R.id.splashImageView);
        welcomeTextView = findViewById(R.id.textWelCome);
        // Tapping skips the wait. The countdown is cancelled first so that its onFinish cannot
        // call verifyLogin a second time.
        welcomeTextView.setOnClickListener(v -> {
            cancelCountDown();
            presenter.verifyLogin();
        });
        // Runs 3 seconds with 1-second ticks. Integer division truncates, so a tick at 2,999 ms
        // left shows 2 in the jump text.
        countDownTimer = new CountDownTimer(3000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                int remainSecond = (int) (millisUntilFinished / 1000L);
                welcomeTextView.setText(getString(R.string.jump_template, remainSecond));
            }

            @Override
            public void onFinish() {
                presenter.verifyLogin();
            }
        };
    }

    @Override
    public SplashPresenter createPresenter() {
        return new SplashPresenter();
    }

    @Override
    public void showImage(String imgPath) {
        ImageUtils.loadImage(this, imgPath, splashImageView, R.mipmap.splash);
    }

    @Override
    public void login() {
        // The navigation listener finishes the splash activity, so it does not stay on the back
        // stack behind the login screen.
        ARouterUtils.navigateWithListener(this, "/login/index", postcard -> finish());
    }

    @Override
    public void openChatMain() {
        ARouterUtils.navigateWithListener(this, "/chat/main", postcard -> finish());
    }

    /**
     * Nulling the field makes repeat calls no-ops. It also stops enterApp from starting a
     * cancelled timer.
     */
    public final void cancelCountDown() {
        CountDownTimer timer = this.countDownTimer;
        if (timer != null) {
            timer.cancel();
            this.countDownTimer = null;
        }
    }

    /**
     * Runs only once permissions are granted, either at once from initData or after the permission
     * dialog. The countdown that initView builds starts here.
     */
    public final void enterApp() {
        // Fires a connection test with a null callback, so nothing here reacts to its outcome.
        ZentariaHttpClient.getInstance().getTestAppClient().testConnection(null);
        presenter.loadSplashImage();
        // Records this app's package and entry activity class in preferences under fixed keys.
        PreferencesUtils.putStringPref(this, "packageName", "com.zentaria.ipebg.meet");
        PreferencesUtils.putStringPref(this, "packageEntryName", "com.zentaria.ipebg.meet.splash.SplashActivity");
        presenter.loadIconConfig();
        if (countDownTimer != null) {
            countDownTimer.start();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant continues into enterApp. A refusal calls CheckPermission.checkStoragePermission,
        // and the countdown is not started.
        permissionUtils.handlePermissionResult(requestCode, grantResults, 1, result -> {
            if (result) {
                enterApp();
            } else {
                CheckPermission.checkStoragePermission(currentContext);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping cancels the countdown, so verifyLogin cannot fire while the screen is hidden.
        // Because the field is nulled, the countdown is not restarted.
        cancelCountDown();
    }
}
