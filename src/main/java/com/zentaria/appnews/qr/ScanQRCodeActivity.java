/*
 * Camera scanning screen. It reads an optional "key" extra, requests camera permission when it is
 * missing, and wires a CaptureHelper whose decoded text goes to QrPresenter.handleScanResult
 * together with that key. Its QrView callbacks turn results into actions: return the text to the
 * caller, open a profile or web page and finish once navigation completes, or start the confirm
 * screen for a result and finish when it reports RESULT_OK. Lifecycle events and touches are
 * forwarded to CaptureHelper.
 */
package com.zentaria.appnews.qr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zentaria.appnews.R;
import com.zentaria.baselib.permission.CheckPermission;
import com.zentaria.baselib.permission.PermissionUtils;
import com.zentaria.business.bean.UserEntityInfo;
import com.zentaria.business.mvp.ZentariaActivity;
import com.zentaria.business.router.ARouterUtils;
import com.zentaria.common.utils.ToastUtil;
import com.king.zxing.CaptureHelper;
import com.king.zxing.ViewfinderView;

import org.json.JSONObject;

@Route(path = "/news/ScanQr")
public class ScanQRCodeActivity extends ZentariaActivity<QrView, QrPresenter> implements QrView {

    public CaptureHelper captureHelper;
    public PermissionUtils permissionUtils;
    /**
     * Stays null without a "key" extra. The value "codeScanAssets" makes a scan return its raw
     * text instead of being interpreted.
     */
    public String scanKey;

    @Override
    public QrPresenter createPresenter() {
        return new QrPresenter();
    }

    @Override
    public int getLayoutID() {
        return R.layout.news_scan_qrcode_activity;
    }

    @Override
    public int getTitleLeftDrawable() {
        return R.mipmap.icon_back;
    }

    @Override
    public String getTitleName() {
        return getString(R.string.scan);
    }

    @Override
    public void initData() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("key")) {
                scanKey = bundle.getString("key");
            }
        }
        permissionUtils = PermissionUtils.getInstance();
        String[] deniedPermissions = permissionUtils.getDeniedPermissions(currentContext,
                new String[][]{permissionUtils.cameraPermissions});
        // Nothing denied means no request is needed. Request code 1 must match the one checked in
        // onRequestPermissionsResult.
        if (deniedPermissions == null || deniedPermissions.length == 0) {
            return;
        }
        permissionUtils.requestPermissions((Activity) currentContext, deniedPermissions, 1);
    }

    @Override
    public void initView() {
        SurfaceView surfaceView = findViewById(R.id.surfaceView);
        ViewfinderView viewfinderView = findViewById(R.id.viewfinderView);

        View ivTorch = findViewById(R.id.ivTorch);//flash light
        // ivTorch is handed to CaptureHelper as the flash toggle view.
        captureHelper = new CaptureHelper(this, surfaceView, viewfinderView, ivTorch);
        captureHelper.playBeep(true);
        captureHelper.vibrate(true);

        captureHelper.onCreate();
        // Each decoded string goes straight to the presenter. Returning true marks the result as
        // handled by this callback.
        captureHelper.setOnCaptureCallback(s -> {
            presenter.handleScanResult(s, scanKey);
            return true;
        });
    }

    @Override
    public boolean isAddWatermark() {
        return false;
    }

    @Override
    public void onClickTitleLeft() {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // CaptureHelper is created in initView and receives the matching onResume, onPause and
        // onDestroy calls from this activity.
        captureHelper.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        captureHelper.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 1 ties this result to the request made in initData. On denial, the camera and
        // storage check is started for this activity.
        permissionUtils.handlePermissionResult(requestCode, grantResults, 1, hasPermission -> {
            if (!hasPermission) {
                CheckPermission.checkCameraAndStorage(ScanQRCodeActivity.this);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        captureHelper.onResume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch is shown to CaptureHelper first, then still passed to the default handling.
        captureHelper.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public void showScanResult(String result) {
        // The text is returned to the starting screen as the "qrContent" extra with RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("qrContent", result);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void openUserProfile(JSONObject qrObject) {
        try {
            Bundle bundle = new Bundle();
            UserEntityInfo info = new UserEntityInfo();
            // The same userId fills both user number and name. A missing "userId" is caught below
            // and nothing opens.
            String userId = qrObject.getString("userId");
            info.setUserNO(userId);
            info.setUsername(userId);
            bundle.putParcelable("userEntity", info);
            bundle.putString("tag", "friendDetail");
            // The scanner finishes only once navigation to the profile has completed.
            ARouterUtils.navigateWithBundleAndListener(this, "/profile/settings", bundle, postcard -> finish());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openScanConfirm(String result) {
        Bundle bundle = new Bundle();
        bundle.putString("qrContent", result);
        // Request code 1000 must match the check in onActivityResult.
        ARouterUtils.navigateForResultWithBundle(this, "/news/ScanQrConfirm", bundle, 1000);
    }

    @Override
    public void openWebPage(String result) {
        Bundle bundle = new Bundle();
        bundle.putString("url", result);
        ARouterUtils.navigateWithBundleAndListener(this, "/chat/web", bundle, postcard -> finish());
    }

    @Override
    public void showInvalidQr() {
        ToastUtil.showShortToast(getString(R.string.qr_invalid));
    }

    @Override
    public void showQrExpired() {
        ToastUtil.showShortToast(getString(R.string.qr_expire));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a confirmed login closes the scanner. Cancelling the confirm screen leaves it open
        // for another scan.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            finish();
        }
    }
}
