/*
 * Dispatches incoming URIs based on their scheme. Scheme "app" launches another installed app
 * described by a stored AppInfo. Any other non-empty scheme opens the /chat/web route with
 * Base64-decoded inner and outer URLs, and a missing scheme just finishes the activity. launchApp
 * passes the stored username and password (decrypted where possible) as extras, and sends a local
 * broadcast if starting the app throws. The title helpers read the title, subTitle and fragment of
 * such URIs for display.
 */
package com.zentaria.business.router;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.android.arouter.facade.Postcard;
import com.zentaria.baselib.CLogUtil;
import com.zentaria.baselib.bean.AppInfo;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.baselib.utils.json.JsonUtils;
import com.zentaria.common.utils.algoithm.AESOperatorUtil;
import com.zentaria.common.utils.algoithm.EncodeUtils;

import java.net.URLEncoder;

public class FoxSchemeUtil {

    public static FoxSchemeUtil getInstance() {
        return FoxSchemaUtilHolder.getInstance();
    }

    /**
     * INSTANCE is created when this holder class is first initialised, not when FoxSchemeUtil
     * itself loads.
     */
    public static class FoxSchemaUtilHolder {
        public static FoxSchemeUtil INSTANCE = new FoxSchemeUtil();

        public static FoxSchemeUtil getInstance() {
            return INSTANCE;
        }
    }


    /**
     * 根据url获取title
     */
    public String buildDisplayTitle(String url) {
        Uri uri = Uri.parse(url);
        String title = uri.getQueryParameter("subTitle");
        String fragment = uri.getFragment();


        if (null == fragment || TextUtils.isEmpty(fragment)) {
            return uri.getQueryParameter("title") + '\n' + title;
        } else {
            return uri.getQueryParameter("title") + '\n' + title + "#" + fragment;
        }
    }

    /**
     * 获取title
     */
    public String getTitle(String url) {
        Uri uri = Uri.parse(url);

        return uri.getQueryParameter("title");
    }

    /**
     * 检查urls
     */
    public boolean hasNoUrls(String url) {
        // Returns true only when innerurl and outterurl are both absent or empty; if either is
        // present, it returns false.
        Uri uri = Uri.parse(url);
        String innerurl = uri.getQueryParameter("innerurl");
        String outterurl = uri.getQueryParameter("outterurl");
        return (TextUtils.isEmpty(innerurl) && TextUtils.isEmpty(outterurl));
    }

    /**
     * 根据url获取title
     */
    public String buildDisplayTitleWithFragment(String url) {
        // Produces the same output as buildDisplayTitle; TextUtils.isEmpty already covers a null
        // fragment.
        Uri uri = Uri.parse(url);
        String title = uri.getQueryParameter("subTitle");
        String fragment = uri.getFragment();


        if (TextUtils.isEmpty(fragment)) {
            return uri.getQueryParameter("title") + '\n' + title;
        } else {
            return uri.getQueryParameter("title") + '\n' + title + "#" + fragment;
        }
    }


    /**
     * Both open methods only forward to handleUri; openUriString parses the string first.
     */
    public void openUri(Activity t, android.net.Uri uri) {
        handleUri(t, uri);
    }

    public void openUriString(Activity t, String uriString) {
        Uri uri = Uri.parse(uriString);
        handleUri(t, uri);
    }

    /**
     * 跳转分发
     *
     * @param t
     * @param uri
     */
    public final void handleUri(Activity t, Uri uri) {
        // A URI with no scheme cannot be dispatched, so the hosting activity is finished and
        // nothing is opened.
        String scheme = uri.getScheme();
        if (TextUtils.isEmpty(scheme)) {
            if (t != null) {
                t.finish();
            }
            return;
        }
        try {
            Bundle bundle = new Bundle();
            if (scheme.equals("app")) {
                // Launch data is cached in preferences under "AppInfo_" plus the URI host; if
                // nothing is stored, the URI is ignored.
                String json = PreferencesUtils.getStringPref(t, "AppInfo_" + uri.getHost());
                if (!TextUtils.isEmpty(json)) {
                    AppInfo appInfo = JsonUtils.fromJson2(json, AppInfo.class);
                        // The whole URI, converted to JSON, is Base64-encoded and then URL-encoded
                        // so it can travel as the otherInfo extra; an empty conversion is passed
                        // through unchanged.
                        String str = JsonUtils.uriToJson(uri);
                        String otherInfo;
                        if (!TextUtils.isEmpty(str)) {
                            String encode = Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
                            otherInfo = URLEncoder.encode(encode, "UTF-8");
                        } else {
                            otherInfo = str;
                        }
                        launchApp(t, appInfo, otherInfo);
                }
            } else {
                // innerurl and outterurl arrive Base64-encoded and are decoded before being stored
                // in the bundle as url and outerUrl, with title stored as name.
                String title = uri.getQueryParameter("title");
                String online_urls = uri.getQueryParameter("innerurl");
                String out_urls = uri.getQueryParameter("outterurl");
                String online_url = EncodeUtils.decodeBase64(online_urls);
                String out_url = EncodeUtils.decodeBase64(out_urls);
                bundle.putString("name", title);
                bundle.putString("url", online_url);
                bundle.putString("outerUrl", out_url);
                // The calling activity is finished only once arrival at the web route is reported.
                ARouterUtils.navigateWithBundleAndListener(t, "/chat/web", bundle, new ARouterListener() {
                    @Override
                    public void onArrival(Postcard postcard) {
                        if (t != null) {
                            t.finish();
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Any exception during dispatch, including from URL encoding, is printed and
            // swallowed, and the activity is left open.
            e.printStackTrace();
        }
    }

    /**
     * Starts the entry activity named by appInfo in a new task and passes stored credentials. The
     * saved password is decrypted, and the raw stored value is used whenever decryption yields an
     * empty result.
     */
    public final void launchApp(Activity t, AppInfo appInfo, String otherInfo) {
        try {
            Bundle bundle = new Bundle();
            String str_pwd = PreferencesUtils.getStringPref(t, "pwd");
            String deCodePwd = AESOperatorUtil.getInstance().decryptString(str_pwd);
            // This one package expects the extras userName and pwd. Every other package gets
            // userNO, userToken and otherInfo instead.
            if ("com.zentaria.ipebg.gpsclock".equals(appInfo.getPeckage())) {
                bundle.putString("userName", PreferencesUtils.getStringPref(t, "username"));
                // Logs only whether decryption produced a value, not the value itself.
                CLogUtil.log("AESOperatorUtil", "====deCodePwd==" + (TextUtils.isEmpty(deCodePwd) ? "empty" : "decoded"));
                if (TextUtils.isEmpty(deCodePwd)) {
                    bundle.putString("pwd", str_pwd);
                } else {
                    bundle.putString("pwd", deCodePwd);
                }
            } else {
                bundle.putString("userNO", PreferencesUtils.getStringPref(t, "username"));
                if (TextUtils.isEmpty(deCodePwd)) {
                    bundle.putString("userToken", str_pwd);
                } else {
                    bundle.putString("userToken", deCodePwd);
                }
                bundle.putString("otherInfo", otherInfo);
            }
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(appInfo.getPeckage(), appInfo.getEntry()));
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            t.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // If reading preferences, decrypting or starting the activity throws, a local
            // in-process broadcast carrying appInfo is sent so a receiver within this app can
            // react.
            Intent intent = new Intent("com.android.qq.app.install");
            intent.putExtra("appInfo", appInfo);
            LocalBroadcastManager.getInstance(t)
                    .sendBroadcast(intent);
        }
    }


}
