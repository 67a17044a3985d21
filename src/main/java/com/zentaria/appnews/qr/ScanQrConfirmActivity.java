/*
 * Login confirmation screen, opened by the scanner with the QR text in "qrContent". Confirm shows
 * a dialog and calls QrPresenter.requestQrLogin, whose answer arrives in openScanConfirm. "OK"
 * shows success, sets RESULT_OK so the scanner also closes, and finishes. Other non-empty text
 * shows failure and stays open, and null only dismisses the dialog. The other QrView callbacks are
 * left empty because this screen only receives the login answer.
 */
package com.zentaria.appnews.qr;

import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zentaria.appnews.R;
import com.zentaria.business.mvp.ZentariaActivity;
import com.zentaria.common.utils.ToastUtil;

import org.json.JSONObject;

@Route(path = "/news/ScanQrConfirm")
public class ScanQrConfirmActivity extends ZentariaActivity<QrView, QrPresenter> implements QrView {
    @Override
    public void showScanResult(String result) {

    }

    @Override
    public void openUserProfile(JSONObject qrObject) {

    }

    @Override
    public void openScanConfirm(String result) {
        dismissDialog();
        if (!TextUtils.isEmpty(result)) {
            if(result.equals("OK")) {
                ToastUtil.showShortToast(getString(R.string.scan_auth_ok));
                setResult(RESULT_OK);
                finish();
            }else{
                ToastUtil.showShortToast(getString(R.string.scan_auth_fail));
            }
        }

    }

    @Override
    public void openWebPage(String result) {

    }

    @Override
    public void showInvalidQr() {

    }

    @Override
    public void showQrExpired() {

    }

    @Override
    public int getLayoutID() {
        return R.layout.news_scan_qrcode_confirm;
    }

    @Override
    public int getTitleLeftDrawable() {
        return R.mipmap.icon_back;
    }

    @Override
    public String getTitleName() {
        return getString(R.string.qr_scan_confirm);
    }

    @Override
    public boolean isAddWatermark() {
        return false;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        // Assumes the intent carries extras, as ScanQRCodeActivity.openScanConfirm supplies. The
        // same text is resent on each confirm tap.
        String qrContent = getIntent().getExtras().getString("qrContent");
        findViewById(R.id.newsConfirmLogin).setOnClickListener(v -> {
            showDialog();
            presenter.requestQrLogin(qrContent);
        });
        // Cancelling finishes without RESULT_OK, so the scanner stays open.
        findViewById(R.id.newsCancelLogin).setOnClickListener(v -> finish());
    }

    @Override
    public void onClickTitleLeft() {
        finish();
    }

    @Override
    public QrPresenter createPresenter() {
        return new QrPresenter();
    }
}
