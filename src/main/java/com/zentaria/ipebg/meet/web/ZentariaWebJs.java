/*
 * Bridge object whose annotated methods the page calls from JavaScript; the activity registers it
 * under the name zentariaWebJs. WebView runs these methods off the main thread, so the location
 * request is posted to the UI thread. Scan and face results reach the page later, through the
 * activity's onActivityResult and its broadcast receiver.
 */
package com.zentaria.ipebg.meet.web;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zentaria.baselib.CLogUtil;
import com.zentaria.baselib.SPUtils;
import com.zentaria.business.router.ARouterUtils;

public class ZentariaWebJs {

    public ZentariaWebViewActivity activity;

    public ZentariaWebJs(ZentariaWebViewActivity activity) {
        this.activity = activity;
    }

    /**
     * Action of the local broadcast sent by codeScanFace and matched by the activity's receiver.
     */
    public static final String ZentariaWebJsAction = "ZentariaWebJs";

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public String loadAccessToken() {
        // Returns the saved Authorization value, or an empty string when none is saved.
        return SPUtils.getInstance(activity).getString("Authorization", "");
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void codeScanAssets() {
        Bundle bundle = new Bundle();
        bundle.putString("key" , "codeScanAssets");
        // Request code 2000 is the one onActivityResult matches, to pass qrContent to the page's
        // getScan.
        ARouterUtils.navigateForResultWithBundle(activity, "/news/ScanQr", bundle, 2000);
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void codeScanFace(String result) {
        try {
            CLogUtil.log("codeScanFace", "======codeScanFace====" + result);
            // The result argument is only logged and the broadcast carries no extras; while the
            // activity is resumed, its receiver answers the page with appCallSalFaceFlag('true').
            Intent intent = new Intent(ZentariaWebJsAction);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void getCurrentLocation() {
        activity.runOnUiThread(activity::checkLocationPermission);
    }
}
