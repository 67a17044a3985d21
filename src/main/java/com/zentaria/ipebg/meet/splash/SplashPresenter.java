/*
 * Decides where the splash screen leads and supplies its content. verifyLogin sends the user to
 * login when the stored login flag is "false" or the username is empty. Otherwise it checks the
 * user's device token with the server, stores the outcome in "isLogin" and routes to chat or to
 * login. loadSplashImage shows a stored splash image only inside a stored time window.
 * loadIconConfig fetches app entries and saves each icon in preferences under its app code.
 */
package com.zentaria.ipebg.meet.splash;

import android.content.Context;
import android.text.TextUtils;

import com.zentaria.baselib.CLogUtil;
import com.zentaria.baselib.GlobalesAppUtil;
import com.zentaria.baselib.SPUtils;
import com.zentaria.baselib.bean.AppInfo;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.business.mvp.ZentariaPresenter;
import com.zentaria.common.utils.CommonUtil;
import com.zentaria.common.utils.DeviceUuidFactory;
import com.zentaria.common.utils.TimeUtil;
import com.zentaria.http.ZentariaHttpClient;
import com.zentaria.http.bean.HttpResult;
import com.zentaria.http.interfaces.OnAppResultListener;
import com.zentaria.http.utils.ErrorHandler;

import java.util.List;

public class SplashPresenter extends ZentariaPresenter<SplashView> {

    public void verifyLogin() {
        Context context = GlobalesAppUtil.appContext;
        String isLogin = PreferencesUtils.getStringPref(context, "isLogin");
        // Only the exact string "false" short-circuits to login. Any other stored value falls
        // through to the username and token check.
        if (isLogin.equals("false")) {
            getView().login();
            return;
        }
        String username = PreferencesUtils.getStringPref(context, "username");
        if (TextUtils.isEmpty(username)) {
            //用户名为空，跳转登录
            getView().login();
            return;
        }
        // The device token comes from SPUtils under "DEVICETOKEN". When it is empty, the device
        // UUID is sent in its place.
        String token = SPUtils.getInstance(context).getString("DEVICETOKEN", "");
        if (TextUtils.isEmpty(token)) {
            DeviceUuidFactory did = new DeviceUuidFactory(context);
            token = (did.getDeviceUuid()).toString();
        }
        // The dialog shown here is dismissed in both callbacks.
        getView().showDialog();
        String device = CommonUtil.getDeviceInfo();
        ZentariaHttpClient.getInstance().getAppClient().deviceAction(username, "android", token, device, new OnAppResultListener<HttpResult>() {
            @Override
            public void onSuccess(HttpResult result) {
                getView().dismissDialog();
                // A "true" result marks the user logged in and opens chat. Any other result stores
                // "false", so the next launch goes straight to login at the first check.
                if (result.getResult().equals("true")) {
                    PreferencesUtils.putStringPref(context, "isLogin", "true");
                    getView().openChatMain();
                } else {
                    PreferencesUtils.putStringPref(context, "isLogin", "false");
                    getView().onError(result.getMsg());
                    getView().login();
                }
            }

            @Override
            public void onError(Throwable e) {
                // The callback can arrive after the view is gone, hence the check. On a network
                // error neither login nor openChatMain is called, so the user stays on the splash
                // screen with the message shown.
                if (isViewAttached() && getView() != null) {
                    getView().dismissDialog();
                    String error = ErrorHandler.describeError(e);
                    getView().onError("驗證token:" + error);
                }
            }
        });
    }

    public void loadSplashImage() {
        String start = PreferencesUtils.getStringPref(mContext, "startTime");
        String end = PreferencesUtils.getStringPref(mContext, "endTime");
        // If either bound is missing, nothing is shown.
        if (!TextUtils.isEmpty(start) && !TextUtils.isEmpty(end)) {
            String format = "yyyy-MM-dd HH:mm:ss";
            // Both bounds are parsed in the format above, and the parser returns the epoch
            // milliseconds as a string. Both bounds are exclusive: a current time equal to
            // startTime or endTime shows no image.
            long startTime = Long.parseLong(TimeUtil.parseDateToMillis(format, start));
            long endTime = Long.parseLong(TimeUtil.parseDateToMillis(format, end));
            long currentTime = System.currentTimeMillis();
            //仅在配置的时间段内显示闪屏图片
            if (currentTime > startTime && currentTime < endTime) {
                String imgPath = PreferencesUtils.getStringPref(mContext, "image");
                // The view is checked because the presenter may outlive it.
                if (isViewAttached() && getView() != null) {
                    getView().showImage(imgPath);
                }
            }
        }
    }

    public void loadIconConfig() {
        // Fetches the list for the fixed code "E0000001".
        ZentariaHttpClient.getInstance().getAppClient().getAppInfoList("E0000001", new OnAppResultListener<List<AppInfo>>() {
            @Override
            public void onSuccess(List<AppInfo> infoList) {
                CLogUtil.log("loadIconConfigInfo", "======onSuccess====" + infoList.size());
                for (AppInfo info : infoList) {
                    String key = info.getAppCode();
                    // For a bracketed code, the key is the text from index 1 up to "】", which
                    // drops the first character. For example "【chat】v2" becomes "chat". Codes
                    // without "】" are used unchanged.
                    if (key.contains("】")) {
                        key = key.substring(1, key.indexOf("】"));
                    }
                    // Entries that yield the same key overwrite each other, so the last one in the
                    // list wins.
                    PreferencesUtils.putStringPref(mContext, key, info.getIcon());
                }
            }

            @Override
            public void onError(Throwable e) {
                // Failures are only logged, and any icons stored earlier stay in preferences.
                CLogUtil.log("loadIconConfigInfo", "======exception====" + e.getLocalizedMessage());
            }
        });
    }
}
