/*
 * Callbacks QrPresenter uses to hand scan outcomes to a screen: return the text, navigate, or show
 * invalid and expired notices.
 */
package com.zentaria.appnews.qr;

import com.zentaria.business.mvp.ZentariaView;

import org.json.JSONObject;

public interface QrView extends ZentariaView {

    void showScanResult(String result);

    void openUserProfile(JSONObject qrObject);

    void openScanConfirm(String result);

    void openWebPage(String url);

    void showInvalidQr();

    void showQrExpired();
}
