/*
 * Hosts one page in a WebView and connects it to device features. initView chooses the address
 * from the intent extras and wires the chrome client, the page client, the download listener and
 * the zentariaWebJs bridge. It then either converts a local Word, text or Excel file to HTML, or
 * sets Authorization cookies and loads the web address. Requests from the page for scanning, file
 * choosing and location come back through activity results, permission results and a local
 * broadcast receiver. Their answers return to the page as loaded javascript: URLs, and uploadMsg
 * or mUploadMessageArray holds a pending chooser callback until its result or cancellation.
 */
package com.zentaria.ipebg.meet.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zentaria.baselib.CLogUtil;
import com.zentaria.baselib.GlobalesAppUtil;
import com.zentaria.baselib.SPUtils;
import com.zentaria.baselib.permission.CheckPermission;
import com.zentaria.baselib.permission.PermissionUtils;
import com.zentaria.baselib.utils.ZentariaThreadExecutor;
import com.zentaria.business.mvp.ZentariaActivity;
import com.zentaria.common.interfaces.OnCommonViewClickListener;
import com.zentaria.common.utils.files.FileUtils;
import com.zentaria.common.views.pop.PopPhotoWin;
import com.zentaria.http.ZentariaHttpClient;
import com.zentaria.ipebg.meet.R;
import com.zentaria.ipebg.meet.location.FoxLocationUtils;
import com.telrotro.poi.poi2html.word.BasicSet;
import com.telrotro.poi.poi2html.word.WordUtils;
import com.telrotro.poi.poi2html.xlsx.Excel2Html;

import java.io.File;

import org.json.JSONObject;

/**
 * Reachable by the ARouter path /chat/web. initView reads the intent extras directly, so the
 * launching intent must carry a Bundle with at least url.
 */
@Route(path = "/chat/web")
public class ZentariaWebViewActivity extends ZentariaActivity<IWebView, WebPresenter> implements IWebView {

    public final String TAG = ZentariaWebViewActivity.class.getSimpleName();
    public X5WebView webview;
    /**
     * Created lazily by showPhotoChoose and rebuilt on each showPhotoChooseLOLLIPOP call;
     * onActivityResult hands it every result whose request code is not 2000 or 2001.
     */
    public PopPhotoWin popPhoto;
    /**
     * Pending callback from the legacy chooser. cancelAction and the photo result deliver to it
     * only while mUploadMessageArray is null, and the reverse holds for the array callback.
     */
    public ValueCallback<Uri> uploadMsg;
    public ValueCallback<Uri[]> mUploadMessageArray;
    /**
     * Saved while storage or camera permission is requested, so the result for request code 2 can
     * reopen the chooser with the same parameters.
     */
    public WebChromeClient.FileChooserParams chooserParams;
    /**
     * Last helper used for a permission request; onRequestPermissionsResult ignores results while
     * it is null.
     */
    public PermissionUtils perm;
    /**
     * Anchor view that the photo popup is shown against.
     */
    public View container;

    @SuppressLint("JavascriptInterface")
    @Override
    public void initView() {
        container = findViewById(R.id.mainWebContainer);
        Bundle bundle = getIntent().getExtras();
        String name = bundle.getString("name");
        String title = bundle.getString("title", "");
        String url = bundle.getString("url");
        // outerUrl replaces url only when the saved network type equals OUTER_NET; an unknown or
        // any other saved type keeps url.
        if (bundle.containsKey("outerUrl")) {
            int netWorkType = SPUtils.getInstance(GlobalesAppUtil.appContext).getInt("innerNet", ZentariaHttpClient.NetWorkType.UNKNOWN.ordinal());
            if (netWorkType == ZentariaHttpClient.NetWorkType.OUTER_NET.ordinal()) {
                //跳转到外网的URL
                String outerUrl = bundle.getString("outerUrl");
                url = outerUrl;
            }
        }
        CLogUtil.log(TAG, url);
        // Effectively final copy for the lambdas below, taken after the outer-network choice.
        final String showUrl = url;
        RelativeLayout toolbar = findViewById(R.id.act_toolbar);
        TextView toolbarTitle = findViewById(R.id.act_toolbar_title);
        ImageView toolbarLeft = findViewById(R.id.act_toolbar_left);
        TextView titleName = findViewById(R.id.act_web_titleName);
        titleName.setText(name);
        // The toolbar and its back button are set up only when a non-empty title was supplied.
        if (!TextUtils.isEmpty(title)) {
            toolbar.setVisibility(View.VISIBLE);
            toolbarTitle.setText(title);
            toolbarLeft.setOnClickListener(v -> finish());
        }
        ProgressBar pbProgressBar = findViewById(R.id.pb);
        pbProgressBar.setMax(100);
        // Starting at 10 of 100 shows some progress before the first progress callback arrives.
        pbProgressBar.setProgress(10);
        webview = findViewById(R.id.video_webview);
        TextView tvShow = findViewById(R.id.act_webview_tv);
        // Tapping the overlay hides it and loads the chosen address again from the start.
        tvShow.setOnClickListener(v -> {
            tvShow.setVisibility(View.GONE);
            webview.loadUrl(showUrl);
        });
        webview.addJavascriptInterface(new ZentariaWebJs(this), "zentariaWebJs");
        X5WebChromeClient x5WebChromeClient = new X5WebChromeClient(this, pbProgressBar);
        webview.setWebChromeClient(x5WebChromeClient);
        webview.setWebViewClient(new X5WebViewClient(this, tvShow));
        webview.setDownloadListener(new MyWebViewDownLoadListener());
        findViewById(R.id.act_web_titleClose).setOnClickListener(v -> finish());
        // Back steps through the page history first and closes the screen only when no history is
        // left, the same as the hardware back key in onKeyDown.
        findViewById(R.id.act_web_titleBack).setOnClickListener(v -> {
            if (webview.canGoBack()) {
                webview.goBack();
            } else {
                webview.loadUrl("about:blank"); // clearData the current WebView
                finish();
            }
        });
        // Keeps document conversion and cookie writing off the main thread; each WebView call is
        // posted back with runOnUiThread.
        ZentariaThreadExecutor.getExecutor().execute(() -> {
            if (!showUrl.contains("http://") && !showUrl.contains("https://")) {
                String html = getShowContent(showUrl);
                runOnUiThread(() -> {
                    webview.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                    System.gc();
                });
            } else {
                // Cookies are written before loadUrl is posted, so the page's first request
                // already carries them.
                setCookies(showUrl, SPUtils.getInstance(this).getString("Authorization", ""));
                runOnUiThread(() -> webview.loadUrl(showUrl));
            }
        });
    }

    @Override
    public WebPresenter createPresenter() {
        return new WebPresenter();
    }

    /**
     * Chooses a converter by suffix. .doc, .docx and any name ending in txt, TXT or sh go to
     * WordUtils, and .xls or .xlsx go to Excel2Html, both writing into FileUtils.juhuiPath.
     * Returns null for any other suffix or when conversion throws.
     */
    private String getShowContent(String url) {
        try {
            if (url.endsWith(".doc") || url.endsWith(".docx") || url.endsWith("txt") || url.endsWith("TXT") || url.endsWith("sh")) {
                return WordUtils.convert(new BasicSet(this, url, FileUtils.juhuiPath, null)).getHtml();
            } else if (url.endsWith(".xls") || url.endsWith(".xlsx")) {
                return Excel2Html.convert(new File(url), FileUtils.juhuiPath, FileUtils.juhuiPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Splits the saved Authorization value on semicolons and writes each piece as its own cookie
     * for url, so "a;b" gives two cookie writes; an empty value writes none.
     */
    private void setCookies(String url, String accessToken) {
        if (!TextUtils.isEmpty(accessToken)) {
            String[] cookieItems = accessToken.split(";");
            if (cookieItems != null && cookieItems.length > 0) {
                for (String cookie : cookieItems) {
                    synCookies(this, url, cookie);
                }
            }
        }
    }

    /**
     * Answers the pending chooser callback with null so the page's file input is released, then
     * clears it. Only a callback that is set on its own is answered; when both are set, neither
     * branch runs.
     */
    private void cancelAction() {
        if (uploadMsg != null && mUploadMessageArray == null) {
            uploadMsg.onReceiveValue(null);
            uploadMsg = null;
        }
        if (uploadMsg == null && mUploadMessageArray != null) {
            mUploadMessageArray.onReceiveValue(null);
            mUploadMessageArray = null;
        }
    }

    @Override
    public boolean isAddWatermark() {
        return true;
    }


    @Override
    public int getLayoutID() {
        return R.layout.main_web_view;
    }

    @Override
    public void initData() {

    }

    /**
     * Called from the page through ZentariaWebJs on the UI thread. It starts locating at once when
     * nothing is denied; otherwise it requests the denied location permissions with request code
     * 1, which onRequestPermissionsResult handles.
     */
    public void checkLocationPermission() {
        //验证手机权限
        PermissionUtils perm = PermissionUtils.getInstance();
        this.perm = perm;
        String[] perms = perm.getDeniedPermissions(currentContext, perm.locationPermissions);
        if (perms == null || perms.length == 0) {
            CLogUtil.log("onReceiveLocation", "======perms=======");
            startLocation();
        } else {
            perm.requestPermissions((Activity) currentContext, perms, 1);
        }
    }

    /**
     * Requests updates only when location services are on; otherwise it offers to open the system
     * location settings.
     */
    private void startLocation() {
        boolean isOpen = checkOpenLocation();
        if(isOpen){
            FoxLocationUtils.requestLocationUpdates(0, 0, new FoxLocationUtils.OnLocationChangeListener() {
                @Override
                public void onLocationChanged(Location location) {
                    try {
                        //解析定位结果，
                        Address addresses = FoxLocationUtils.getAddress(location.getLatitude(), location.getLongitude());
                        // A fix that cannot be geocoded, or whose address has no lines (maximum
                        // index -1), is skipped, and updates continue.
                        if (addresses == null) {
                            return;
                        }
                        if(addresses.getMaxAddressLineIndex() == -1){
                            return;
                        }
                        // Updates stop once a usable address arrives, so the page gets a single
                        // fix.
                        FoxLocationUtils.stopLocation();
                        JSONObject locationJO = new JSONObject();
                        // Fallback text kept when reading the first address line throws.
                        String address = "解析异常";
                        try {
                            address = addresses.getAddressLine(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        locationJO.put("address",address);
                        // Coordinates are sent as strings, not as JSON numbers.
                        locationJO.put("latitude",location.getLatitude() + "");
                        locationJO.put("longitude",location.getLongitude() + "");
                        // quoted as a JS string literal so quotes in the address cannot break the script
                        webview.loadUrl("javascript:loadLocationData(" + JSONObject.quote(locationJO.toString()) + ")");
                        CLogUtil.log("onReceiveLocation", "stop" + locationJO.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                public void getLastKnownLocation(Location bestLocation) {

                }
            });
        }else {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.opengps))
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.confirm, (dialog, which) -> {
                        // 转到手机设置界面，用户设置GPS
                        startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                        dialog.dismiss();
                    }).show();
        }
    }

    /**
     * 判断是否开启了GPS或网络定位开关
     */
    private boolean checkOpenLocation() {
        // From API 19 the LOCATION_MODE setting decides: any mode other than off counts as on, and
        // a missing setting counts as off. Earlier versions count location as on when any provider
        // is listed.
        if (Build.VERSION.SDK_INT >= 19) {
            // 大于等于19 判断定位开关
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(this.getContentResolver(),
                        Settings.Secure.LOCATION_MODE);
                if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
                    return false;
                }
                return true;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            // 小于19 通过定位提供器判断
            String locationProviders = Settings.Secure.getString(
                    this.getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code other than RESULT_OK cancels a pending chooser, whatever the request
        // code.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2000) {
                //二维码
                Bundle bundle = data.getExtras();
                String result = bundle.getString("qrContent");
                // scanned content is untrusted, so it is passed as a quoted JS string literal
                webview.loadUrl("javascript:getScan(" + JSONObject.quote(String.valueOf(result)) + ")");
            } else if (requestCode == 2001) {
                //人脸识别
                double value = data.getExtras().getDouble("compare");
                String result = "false";
                // A compare value of at least 0.7 reports true; for example, 0.82 gives 'true' and
                // 0.65 gives 'false'.
                if (value >= 0.7f) {
                    result = "true";
                }
                webview.loadUrl("javascript:appCallSalFaceFlag('" + result + "')");
            } else if (popPhoto != null) {
                popPhoto.onActivityResult(requestCode, data, (path, uri) -> {
                    if (!(new File(path).exists())) {
                        CLogUtil.log(TAG, "==照片拍摄或获取失败==");
                        return;
                    }
                    CLogUtil.log(TAG, "====" + path);
                    // With no chooser waiting, the photo path goes to the page's getPhoto.
                    // Otherwise the Uri answers the waiting callback, wrapped in an array for the
                    // newer chooser.
                    if (uploadMsg == null && mUploadMessageArray == null) {
                        webview.loadUrl("javascript:getPhoto(\'" + path + "\')");
                    } else {
                        if (uploadMsg != null && mUploadMessageArray == null) {
                            uploadMsg.onReceiveValue(uri);
                            uploadMsg = null;
                        }

                        if (uploadMsg == null && mUploadMessageArray != null) {
                            mUploadMessageArray.onReceiveValue(new Uri[]{uri});
                            mUploadMessageArray = null;
                        }
                    }
                });
            }
        } else {
            cancelAction();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (popPhoto != null) {
            popPhoto.onConfigurationChanged(newConfig);
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Legacy chooser: an existing popup is reused, and a click reported by its listener cancels
     * the callback stored below.
     */
    public void showPhotoChoose(ValueCallback<Uri> uploadMsg) {
        if (popPhoto == null) {
            popPhoto = new PopPhotoWin(this);
        }
        popPhoto.show(container, new OnCommonViewClickListener() {
            @Override
            public void onClick(int postion) {
                cancelAction();
            }
        });
        this.uploadMsg = uploadMsg;
    }

    public void showPhotoChooseLOLLIPOP(ValueCallback<Uri[]> uploadMsg, WebChromeClient.FileChooserParams params) {
        boolean isCapture = params.isCaptureEnabled();
        PermissionUtils perm = PermissionUtils.getInstance();
        this.perm = perm;
        // Storage and camera permissions must be granted before the popup opens. Otherwise params
        // are saved and request code 2 is used, and the granted result calls this method again.
        String perms[] = perm.getDeniedPermissions(this, perm.storagePermissions, perm.cameraPermissions);
        if (perms != null && perms.length != 0) {
            chooserParams = params;
            perm.requestPermissions(this, perms, 2);
        } else {
            if (popPhoto != null) {
                popPhoto = null;
            }
            // A new popup is built on each call so it carries this request's capture flag.
            popPhoto = new PopPhotoWin(this, isCapture);
            popPhoto.show(container, new OnCommonViewClickListener() {
                @Override
                public void onClick(int postion) {
                    cancelAction();
                }
            });
        }
        // Set in both branches, so the callback survives the permission request and is passed back
        // when the method is called again.
        this.mUploadMessageArray = uploadMsg;
    }

    /**
     * Downloads are handed to whichever app handles ACTION_VIEW for the URL; this screen does not
     * save them.
     */
    public class MyWebViewDownLoadListener implements DownloadListener {
        private MyWebViewDownLoadListener() {}

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any location updates that startLocation left running.
        FoxLocationUtils.stopLocation();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key: it goes back in the page history if possible, otherwise it blanks
        // the page and closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (webview.canGoBack()) {
                webview.goBack();
            } else {
                webview.loadUrl("about:blank"); // clearData the current WebView
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void synCookies(String url, String value) {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setCookie(url, value);//key,value按照cookie规则
            cookieManager.flush();
        } catch (Exception e) {
            CLogUtil.log(TAG, "=======synCookies 不支持======" + e.getLocalizedMessage());
        }
    }

    public void synCookies(Context context, String url, String value) {
        // CookieSyncManager must be created before getInstance is called. Each value gets fixed
        // Domain and Path attributes and is then synced.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        value += ";Domain=hotspot.******;Path=/";
        cookieManager.setCookie(url, value);//key,value按照cookie规则
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public void onResume() {
        super.onResume();
        //注册广播接收器
        IntentFilter intentFilter = new IntentFilter("cancelChooseFileAction");
        intentFilter.addAction(ZentariaWebJs.ZentariaWebJsAction);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * 定义接收图片选择框取消时发来的广播
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            // The face-scan broadcast always reports true to the page, and any other non-empty
            // action cancels a pending chooser.
            if (ZentariaWebJs.ZentariaWebJsAction.equals(action)) {
                webview.loadUrl("javascript:appCallSalFaceFlag('true')");
            } else {
                cancelAction();
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // perm is set only by checkLocationPermission or showPhotoChooseLOLLIPOP, so results that
        // arrive before either has run are ignored.
        if (perm == null) {
            return;
        }
        // Each handler is given its own request code. Code 1 is location: it starts locating or
        // falls back to CheckPermission. Code 2 is the chooser: it reopens the chooser or cancels
        // the callback.
        perm.handlePermissionResult(requestCode, grantResults, 1, isGranted -> {
            if (isGranted) {
                CLogUtil.log("onReceiveLocation", "======isGranted=======");
                startLocation();
            } else {
                CheckPermission.checkLocationPermission(this);
            }
        });
        perm.handlePermissionResult(requestCode, grantResults, 2, isGranted -> {
            if (isGranted) {
                showPhotoChooseLOLLIPOP(mUploadMessageArray, chooserParams);
            } else {
                cancelAction();
            }
        });
    }
}
