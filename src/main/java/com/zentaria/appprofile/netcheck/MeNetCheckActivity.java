/*
 * Runs a network diagnosis as a chain of asynchronous checks and paints each stage as pending,
 * passed or failed. With a connection, initData pings the test server and applies the outer
 * result. The login, version, device and message checks then run in that order, and each starts
 * the next whether it succeeded or failed. Failures whose error text matches one of four fixed
 * fragments append a line to logBuilder, and sendTestMessage finally hands the gathered log to
 * showInnerNetResult. The overall result passes only when outNetOk is set and the log is empty;
 * the title's right button resets state and runs the chain again.
 */
package com.zentaria.appprofile.netcheck;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zentaria.appprofile.MePresenter;
import com.zentaria.appprofile.MeView;
import com.zentaria.appprofile.R;
import com.zentaria.baselib.CLogUtil;
import com.zentaria.baselib.GlobalesAppUtil;
import com.zentaria.baselib.SPUtils;
import com.zentaria.business.bean.MsgBean;
import com.zentaria.business.bean.SendMsgBean;
import com.zentaria.business.listener.OnDataResultListener;
import com.zentaria.business.mvp.ZentariaActivity;
import com.zentaria.business.router.ARouterUtils;
import com.zentaria.common.utils.InternetUtils;
import com.zentaria.http.ZentariaHttpClient;
import com.zentaria.http.bean.HttpResult;
import com.zentaria.http.bean.VersionBean;
import com.zentaria.http.interfaces.OnAppResultListener;
import com.zentaria.http.utils.ErrorHandler;

/**
 * Reachable by router path; the activity serves as its own MeView.
 */
@Route(path = "/profile/netCheck")
public class MeNetCheckActivity extends ZentariaActivity<MeView, MePresenter>
        implements MeView {
    //外网连接布局
    public View outNetLayout;
     //外网连接图标
    public  ImageView outNetIcon;
     //外网连接错误图标
    public  ImageView outNetStatusIcon;
     //外网连接分割线
    public  View outNetLine;
      //内网连接布局
    public  View innerNetLayout;
     //内网连接图标
    public  ImageView innerNetIcon;
     //内网连接错误图标
    public  ImageView innerNetStatusIcon;
     //内网连接分割线
    public  View innerNetLine;
     //最终结果布局
    public  View resultNetLayout;
     //最终结果错误图标
    public  ImageView resultNetIcon;
     //最终结果图标
    public  ImageView  resultNetStatusIcon;
     //内网连接分割线背景
    public  View innerNetBg;
     //最终结果背景
    public  View resultNetBg;
    //外网连接拖时结果
    public  TextView outResultText;
     //内网连接拖时结果
    public  TextView innerResultText;
     //最终检查拖时结果
    public  TextView  resultText;

    /**
     * Set only by applyOuterNetResult and cleared by resetCheckState; read at the end to decide
     * the overall verdict.
     */
    public boolean outNetOk = false;

    /**
     * Failure lines gathered across the chain; an empty builder at the end means every inner check
     * passed. Each reset replaces it rather than clearing it.
     */
    public StringBuilder logBuilder = new StringBuilder();

    @Override
    public int getLayoutID() {
        return R.layout.me_networkcheck;
    }


    @Override
    public String getTitleName() {
        return getString(R.string.me_net_check);
    }

    @Override
    public int getTitleLeftDrawable() {
        return R.mipmap.icon_back;
    }

    @Override
    public boolean isAddWatermark() {
        return false;
    }

    @Override
    public void initView() {
        outNetLayout = findViewById(R.id.outNetConstraintLayout);
        outNetIcon = findViewById(R.id.outNetConstraintLayoutImageView);
        outNetStatusIcon = findViewById(R.id.outNetImageView);
        outNetLine = findViewById(R.id.outNetLine);
        innerNetLayout = findViewById(R.id.innerNetConstraintLayout);
        innerNetIcon = findViewById(R.id.innerNetConstraintLayoutImageView);
        innerNetStatusIcon = findViewById(R.id.innerNetImageView);
        innerNetLine = findViewById(R.id.innerNetLine);
        resultNetLayout = findViewById(R.id.resultNetConstraintLayout);
        resultNetStatusIcon = findViewById(R.id.resultNetConstraintLayoutImageView);
        resultNetIcon = findViewById(R.id.resultNetImageView);
        outResultText = findViewById(R.id.outResultTextView);
        innerResultText = findViewById(R.id.innerResultTextView);
        resultText = findViewById(R.id.resultTextView);
        findViewById(R.id.outNetBg);
        innerNetBg = findViewById(R.id.innerNetBg);
        resultNetBg = findViewById(R.id.resultNetBg);
        // Views are hidden and the outer text reset right after lookup, so the screen starts in
        // the pending state.
        resetCheckState();
    }

    @Override
    public void initData() {
        // Without a connection no request is made: all three stages are painted as failed at once
        // and the chain never starts.
        if (InternetUtils.isNetworkConnected(this)) {
            ZentariaHttpClient.getInstance().getTestAppClient().testConnection(new OnAppResultListener() {
                @Override
                public void onSuccess(Object data) {
                    CLogUtil.log("loadTestServer", "=====onSuccess===");
                    // A reachable test server is not enough. The outer stage passes only if the
                    // stored "innerNet" type equals OUTER_NET, and a missing value reads as
                    // UNKNOWN and fails.
                    int inner = SPUtils.getInstance(GlobalesAppUtil.appContext).getInt("innerNet", ZentariaHttpClient.NetWorkType.UNKNOWN.ordinal());
                    applyOuterNetResult(inner == ZentariaHttpClient.NetWorkType.OUTER_NET.ordinal());
                    runLoginCheck(MeNetCheckActivity.this);
                }

                @Override
                public void onError(Throwable e) {
                    CLogUtil.log("loadTestServer", "=====onError===");
                    applyOuterNetResult(false);
                    // A failed ping still runs the inner checks, so the log can pass while the
                    // overall result fails on outNetOk.
                    runLoginCheck(MeNetCheckActivity.this);
                }
            });
        } else {

            //外网连接测试布局背景
            outNetLayout.setBackgroundResource(R.drawable.bg_33f95070);
            //外网连接图标
            outNetIcon.setBackgroundResource(R.drawable.bg_f95070);
            //外网错误图标
            outNetStatusIcon.setBackgroundResource(R.mipmap.me_wrong);
            //外网连接分割线
            outNetLine.setBackgroundResource(R.drawable.bg_f95070);
            //外网连接错误
            outResultText.setText(getString(R.string.me_check_no_internet));
            //显示结果布局
            outNetLine.setVisibility(View.VISIBLE);
            // Unlike the online path, the inner line and stage are shown red at once, because no
            // inner check will report.
            innerNetLine.setVisibility(View.VISIBLE);
            innerResultText.setText(getString(R.string.me_check_inner_fail));
            innerNetLayout.setBackgroundResource(R.drawable.bg_33f95070);
            innerNetIcon.setBackgroundResource(R.drawable.bg_f95070);
            //内网结果错误图标
            innerNetStatusIcon.setBackgroundResource(R.mipmap.me_wrong);
            //内网连接线
            innerNetLine.setBackgroundResource(R.drawable.bg_f95070);
            //显示内网结果布局和分割线
            innerNetLayout.setVisibility(View.VISIBLE);
            innerNetBg.setVisibility(View.VISIBLE);

            // The offline text is the bare failure string with no log appended, since no check
            // ran.
            resultText.setText(getString(R.string.me_check_result_fail));
            resultNetLayout.setVisibility(View.VISIBLE);
            resultNetBg.setVisibility(View.VISIBLE);
            //最终结果布局
            resultNetLayout.setBackgroundResource(R.drawable.bg_33f95070);
            resultNetStatusIcon.setBackgroundResource(R.drawable.bg_f95070);
            resultNetIcon.setImageResource(R.mipmap.me_wrong);

        }
    }

    @Override
    public MePresenter createPresenter() {
        return new MePresenter();
    }

    @Override
    public int getTitleRightDrawable() {
        return -8;
    }

    @Override
    public void onClickTitleLeft(){
        finish();
    }

    @Override
    public void onClickTitleRight(){
        // Resetting first replaces logBuilder and clears outNetOk, so lines from the previous run
        // cannot fail the new one.
        resetCheckState();
        initData();
    }

    public final void checkLoginServer() {
        // The device IP is the only live value in the login request.
        String ip = InternetUtils.getIpAddress(MeNetCheckActivity.this);
        // Only reachability is judged: success just logs the reply, and either outcome moves on to
        // the version check.
        ZentariaHttpClient.getInstance().getAppClient().login("TEST","TEST","TEST",ip, new OnAppResultListener<HttpResult>() {


            @Override
            public void onSuccess(HttpResult data) {
                CLogUtil.log("loadTestServer", "=====login===" + data.getResult());
                runVersionCheck(MeNetCheckActivity.this);
            }

            @Override
            public void onError(Throwable e) {
                CLogUtil.log("loadTestServer", "=====login===onError===" + e.getLocalizedMessage());
                runVersionCheck(MeNetCheckActivity.this);
                String message = ErrorHandler.describeError(e);
                // Only errors whose described text contains one of these four fragments count as
                // connection failures. Other errors, such as a rejected login, add nothing to the
                // log, so the check still counts as passed.
                if (message.contains("\u670d\u52a1\u6682\u4e0d\u53ef\u7528") || message.contains("\u8fde\u63a5\u8d85\u6642")
                        || message.contains("\u8fde\u63a5\u5931\u8d25")
                        || message.contains("\u7db2\u7d61\u8acb\u6c42\u7570\u5e38,\u8acb\u6aa2\u67e5\u7db2\u7d61\u8a2d\u7f6e")) {
                    // Each appended line ends in a newline so lines stack in the final result
                    // text.
                    logBuilder.append("\u767b\u9304\u63a5\u53e3\u9023\u63a5\u6e2c\u8a66\u5931\u6557\n");
                }
            }

        });

    }

    public final void checkDeviceAuth() {
        // Either outcome moves on to the message test; the same four-fragment rule decides whether
        // a failure is logged.
        ZentariaHttpClient.getInstance().getAppClient().deviceAction("test","android", "test", "android", new OnAppResultListener<HttpResult>() {
            @Override
            public void onSuccess(HttpResult data) {
                runMessageTest(MeNetCheckActivity.this);
            }

            @Override
            public void onError(Throwable e) {
                CLogUtil.log("deviceAction", "=====deviceAction======" + e.getLocalizedMessage());
                runMessageTest(MeNetCheckActivity.this);
                String message = ErrorHandler.describeError(e);
                if (message.contains("\u670d\u52a1\u6682\u4e0d\u53ef\u7528") || message.contains("\u8fde\u63a5\u8d85\u6642")
                        || message.contains("\u8fde\u63a5\u5931\u8d25")
                        || message.contains("\u7db2\u7d61\u8acb\u6c42\u7570\u5e38,\u8acb\u6aa2\u67e5\u7db2\u7d61\u8a2d\u7f6e")) {
                    logBuilder.append("\u8a2d\u5099\u9a57\u8b49\u63a5\u53e3\u9023\u63a5\u6e2c\u8a66\u5931\u6557\n");
                }

            }
        });

    }

    public final void checkVersionUpdate() {
        // The returned version is ignored; both outcomes continue to the device check.
        ZentariaHttpClient.getInstance().getAppClient().getVersion(new OnAppResultListener<VersionBean>() {
            @Override
            public void onSuccess(VersionBean data) {
                runDeviceAuthCheck(MeNetCheckActivity.this);
            }



            @Override
            public void onError(Throwable e) {
                runDeviceAuthCheck(MeNetCheckActivity.this);
                String message = ErrorHandler.describeError(e);
                if (message.contains("\u670d\u52a1\u6682\u4e0d\u53ef\u7528") || message.contains("\u8fde\u63a5\u8d85\u6642")
                        || message.contains("\u8fde\u63a5\u5931\u8d25")
                        || message.contains("\u7db2\u7d61\u8acb\u6c42\u7570\u5e38,\u8acb\u6aa2\u67e5\u7db2\u7d61\u8a2d\u7f6e")) {
                    logBuilder.append("\u66f4\u65b0\u6aa2\u6e2c\u63a5\u53e3\u9023\u63a5\u6e2c\u8a66\u5931\u6557\n");
                }

            }
        });

    }

    /**
     * Last link of the chain: sends a text message through the "SendTestTextMsgAction" handler,
     * then shows the inner result built from the gathered log.
     */
    public final void sendTestMessage(){
        SendMsgBean bean = new SendMsgBean();
        bean.json = "\u7db2\u7d61\u72c0\u6cc1\u6e2c\u8a66\u6d88\u606f,\u8acb\u5ffd\u7565";
        bean.msgType = "msg_type_text";
        bean.IAccount = "test1@openfire.main.server";

        bean.YOU = "test@openfire.main.server";
        bean.isGroup = false;
        ARouterUtils.requestData("SendTestTextMsgAction", bean, (OnDataResultListener<MsgBean>) data -> {
            // A null reply is the only failure signal here. Unlike the HTTP checks, it is logged
            // whatever the cause, without a trailing newline, and a "LogoutAction" broadcast is
            // sent.
            if (data == null) {
                logBuilder.append("\u6d88\u606f\u670d\u52d9\u63a5\u53e3\u9023\u63a5\u6e2c\u8a66\u5931\u6557");
                CLogUtil.log("loadTestServer", "=====xmpp===onError===");

                sendBroadcast(new Intent("LogoutAction"));
                showInnerNetResult(logBuilder.toString());
            } else {
                CLogUtil.log("loadTestServer", "=====xmpp===success===");
                // Success still passes the log, so earlier HTTP check failures still mark the
                // inner stage failed.
                showInnerNetResult(logBuilder.toString());
            }
        });
    }

    /**
     * 外网连接结果
     */
    public final void applyOuterNetResult(boolean outResult) {
        // Both branches set the inner stage to a grey pending state and hide the final result.
        // They differ only in the outer stage's colours, its text and outNetOk.
        if (outResult) {
            outNetOk = true;
            outNetLayout.setBackgroundResource(R.drawable.bg_332a98ff);
            outNetIcon.setBackgroundResource(R.drawable.bg_2a98ff);
            outNetStatusIcon.setBackgroundResource(R.mipmap.me_right);
            outNetLine.setBackgroundResource(R.drawable.bg_2a98ff);

            outResultText.setText(getString(R.string.me_check_outer_success));
            // The outer line is shown, while the inner line stays hidden until showInnerNetResult
            // draws it.
            outNetLine.setVisibility(View.VISIBLE);
            innerNetLine.setVisibility(View.GONE);

            innerResultText.setText(getString(R.string.me_check_inner_ing));
            innerNetLayout.setBackgroundResource(R.drawable.bg_339a9a9a);
            innerNetIcon.setBackgroundResource(R.drawable.bg_9a9a9a);
            innerNetStatusIcon.setVisibility(View.GONE);
            innerNetLayout.setVisibility(View.VISIBLE);
            innerNetBg.setVisibility(View.VISIBLE);

            resultNetLayout.setVisibility(View.GONE);
            resultNetBg.setVisibility(View.GONE);

        } else {
            //外网连接测试布局背景
            outNetOk = false;
            outNetLayout.setBackgroundResource(R.drawable.bg_33f95070);
            //外网连接图标
            outNetIcon.setBackgroundResource(R.drawable.bg_f95070);
            //外网错误图标
            outNetStatusIcon.setBackgroundResource(R.mipmap.me_wrong);
            //外网连接分割线
            outNetLine.setBackgroundResource(R.drawable.bg_f95070);
            //外网连接错误
            outResultText.setText(getString(R.string.me_check_no_internet));
            //显示结果布局
            outNetLine.setVisibility(View.VISIBLE);
            innerNetLine.setVisibility(View.GONE);
            innerResultText.setText(getString(R.string.me_check_inner_ing));
            innerNetLayout.setBackgroundResource(R.drawable.bg_339a9a9a);
            innerNetIcon.setBackgroundResource(R.drawable.bg_9a9a9a);
            innerNetStatusIcon.setVisibility(View.GONE);
            innerNetLayout.setVisibility(View.VISIBLE);
            innerNetBg.setVisibility(View.VISIBLE);

            resultNetLayout.setVisibility(View.GONE);
            resultNetBg.setVisibility(View.GONE);
        }
    }



    public final void showInnerNetResult(String logString) {
        // Posted to the main thread so the view updates happen there, whatever thread the router
        // callback used.
        runOnUiThread(() -> {
            innerNetLine.setVisibility(View.VISIBLE);
            innerNetStatusIcon.setVisibility(View.VISIBLE);
            innerNetLayout.setVisibility(View.VISIBLE);
            innerNetBg.setVisibility(View.VISIBLE);
            // The inner stage's verdict depends only on the log: empty means passed.
            if (TextUtils.isEmpty(logString)) {
                //内网连接布局
                innerNetLine.setBackgroundResource(R.drawable.bg_2a98ff);
                //连接成功
                innerResultText.setText(getString(R.string.me_check_inner_success));
                //内网连接背景布局
                innerNetLayout.setBackgroundResource(R.drawable.bg_332a98ff);
                //内网连接图标
                innerNetIcon.setBackgroundResource(R.drawable.bg_2a98ff);

                innerNetStatusIcon.setBackgroundResource(R.mipmap.me_right);
            } else {
                //连接失败
                innerNetLine.setBackgroundResource(R.drawable.bg_f95070);
                //连接失败
                innerResultText.setText(getString(R.string.me_check_inner_fail));
                //内网连接背景布局
                innerNetLayout.setBackgroundResource(R.drawable.bg_33f95070);
                //内网连接图标
                innerNetIcon.setBackgroundResource(R.drawable.bg_f95070);
                //内网失败图标
                innerNetStatusIcon.setBackgroundResource(R.mipmap.me_wrong);
            }

            //最终结果布局显示
            resultNetLayout.setVisibility(View.VISIBLE);
            //最终结果背景
            resultNetBg.setVisibility(View.VISIBLE);
            // The overall result fails if the outer check failed or the log has any line. For
            // example, outNetOk false with an empty log shows the inner stage passed but the final
            // stage failed with the bare failure text.
            if (!outNetOk || !TextUtils.isEmpty(logString)) {
                //最终结果布局失败
                resultNetLayout.setBackgroundResource(R.drawable.bg_33f95070);
                resultNetStatusIcon.setBackgroundResource(R.drawable.bg_f95070);
                resultNetIcon.setImageResource(R.mipmap.me_wrong);

                // The failure text is the fixed failure string followed by the logged lines; two
                // failing HTTP checks add two lines.
                String resultLog = getString(R.string.me_check_result_fail) + logString;
                resultText.setText(resultLog);
            } else {
                resultNetLayout.setBackgroundResource(R.drawable.bg_332a98ff);
                resultNetStatusIcon.setBackgroundResource(R.drawable.bg_2a98ff);
                resultNetIcon.setImageResource(R.mipmap.me_right);
                resultText.setText(getString(R.string.me_check_result_success));
            }
        });
    }

    //重置检查状态
    public final void resetCheckState() {
        // Starts a new log and clears outNetOk, so a rerun judges only its own checks.
        logBuilder = new StringBuilder();
        outNetOk = false;
        // Hides the inner and final stages and their lines; the check results show them again as
        // they arrive.
        innerNetLayout.setVisibility(View.GONE);
        resultNetLayout.setVisibility(View.GONE);
        outNetLine.setVisibility(View.GONE);
        innerNetLine.setVisibility(View.GONE);
        innerNetBg.setVisibility(View.GONE);
        resultNetBg.setVisibility(View.GONE);
        outResultText.setText(getString(R.string.me_check_outer_ing));
    }

    /**
     * Static forwarders that the listeners use to start the next check on the given activity; each
     * just calls the matching instance method.
     */
    public static void runLoginCheck(MeNetCheckActivity meNetCheckActivity) {
        meNetCheckActivity.checkLoginServer();
    }

    public static void runVersionCheck(MeNetCheckActivity meNetCheckActivity) {
        meNetCheckActivity.checkVersionUpdate();
    }

    public static void runDeviceAuthCheck(MeNetCheckActivity meNetCheckActivity) {
        meNetCheckActivity.checkDeviceAuth();
    }

    public static void runMessageTest(MeNetCheckActivity meNetCheckActivity) {
        meNetCheckActivity.sendTestMessage();
    }

    /**
     * Same as calling applyOuterNetResult on the instance directly.
     */
    public static void applyOuterNetResult(MeNetCheckActivity meNetCheckActivity, boolean outResult) {
        meNetCheckActivity.applyOuterNetResult(outResult);
    }
    /**
     * Returns the live builder rather than a copy, so anything appended through it shows up in the
     * final result.
     */
    public static StringBuilder getLogBuilder(MeNetCheckActivity meNetCheckActivity) {
       return meNetCheckActivity.logBuilder;
    }
}
