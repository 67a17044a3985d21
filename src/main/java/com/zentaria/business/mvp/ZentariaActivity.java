/*
 * Base MVP activity whose onCreate marks the window secure, inflates the subclass layout,
 * optionally overlays a username-and-date watermark, makes the status bar transparent and wires
 * the shared toolbar. It then calls the subclass initView and initData, in that order. Subclasses
 * shape the toolbar by overriding getTitleName, getTitleLeftDrawable, getTitleRightDrawable and
 * the click hooks; a negative right value picks a preset button mode. Five quick taps on the
 * toolbar upload the day's log file. Each getDialog call replaces the held loading dialog, so
 * showDialog and dismissDialog work on one dialog at a time.
 */
package com.zentaria.business.mvp;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentaria.baselib.AppUtils;
import com.zentaria.baselib.CLogUtil;
import com.zentaria.baselib.GlobalesAppUtil;
import com.zentaria.baselib.SPUtils;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.business.R;
import com.zentaria.common.utils.TimeUtil;
import com.zentaria.common.utils.ToastUtil;
import com.zentaria.common.utils.Watermark;
import com.zentaria.common.views.loading.LoadingDialog;
import com.zentaria.http.ZentariaHttpClient;
import com.zentaria.http.interfaces.OnAppResultListener;
import com.hannesdorfmann.mosby.mvp.MvpActivity;
import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 説明：application的activity
 */
public abstract class ZentariaActivity<V extends MvpView, P extends MvpPresenter<V>> extends MvpActivity<V, P> implements ZentariaView {

    /**
     * The activity itself, kept as a Context for subclasses.
     */
    public Context currentContext = this;

    /**
     * Used only by loadRecordFilePath, where the text before the space (the yyyy-MM-dd part) names
     * the log file.
     */
    public SimpleDateFormat dateFormatActivity = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
    /**
     * Counts quick toolbar taps; a tap that TimeUtil does not report as a rapid repeat sets it
     * back to 0.
     */
    public int clickCount = 0;

    /**
     * These header views are looked up in initHeadView; findViewById gives null when the layout
     * lacks an id, which is why the title and toolbar are null-checked before use.
     */
    public View toolbar;
    public TextView toolbar_title;
    public ImageView right;
    public TextView unReadTextView;
    /**
     * The loading dialog currently held; getDialog replaces it and dismissDialog clears it.
     */
    public LoadingDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE stops screenshots and screen recording of this window.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        // The layout must be set before initHeadView, or every findViewById there returns null.
        setContentView(getLayoutID());
        if (isAddWatermark()) {
            // The watermark text is the stored username in upper case, three spaces, then the date
            // from TimeUtil; for example the user "ab" gives "AB   " followed by that date.
            String user = PreferencesUtils.getStringPref(ZentariaActivity.this, "username").toUpperCase();
            String userWatermark = user + "   " + TimeUtil.getCurrentDate();
            Watermark.getInstance().showWatermark(ZentariaActivity.this, userWatermark);
        }
        // Order matters: the header fields are set before initView and initData run, so subclasses
        // can use toolbar_title, right and unReadTextView there.
        setStatus();
        initHeadView();
        initView();
        initData();
    }

    private void initHeadView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar_title = (TextView) findViewById(R.id.toolbarTitle);
        ImageView leftImage = findViewById(R.id.toolbarLeft);
        right = (ImageView) findViewById(R.id.toolbarRight);
        unReadTextView = (TextView) findViewById(R.id.unReadTextView);
        TextView rightText = findViewById(R.id.toolbarRightTextView);

        /**
         * 获取左边按钮图片id，并设置
         */
        if (getTitleLeftDrawable() > -1) {
            // Any value from 0 up is used as a drawable id; the default -1 leaves the image from
            // the layout.
            leftImage.setImageResource(getTitleLeftDrawable());
        }
        /**
         * 获取右边按钮图片id，并设置
         */
        if (getTitleRightDrawable() > -1) {
            // A value from 0 up is a drawable id. Codes -2 to -8 pick preset modes. The value -1,
            // or any other negative number, leaves the right side as laid out.
            right.setImageResource(getTitleRightDrawable());
        } else if (getTitleRightDrawable() == -2) {
            // Codes -2, -4, -5 and -6 hide the image and show the right text view with a fixed
            // label.
            right.setVisibility(View.GONE);

            rightText.setVisibility(View.VISIBLE);
            rightText.setText("确定");
        } else if (getTitleRightDrawable() == -3) {
            // Codes -3 and -7 keep the image as a button background with white text drawn over it;
            // -7 takes its label from the string resource use.
            right.setVisibility(View.VISIBLE);
            right.setBackgroundResource(R.drawable.login_btn_selector);

            rightText.setVisibility(View.VISIBLE);
            rightText.setTextColor(getResources().getColor(R.color.white));
            rightText.setText("完成");
        } else if (getTitleRightDrawable() == -4) {
            right.setVisibility(View.GONE);

            rightText.setVisibility(View.VISIBLE);
            rightText.setText("提交");
        } else if (getTitleRightDrawable() == -5) {
            right.setVisibility(View.GONE);

            rightText.setVisibility(View.VISIBLE);
            rightText.setText("添加");
        } else if (getTitleRightDrawable() == -6) {
            right.setVisibility(View.GONE);

            rightText.setVisibility(View.VISIBLE);
            rightText.setText("預定會議");
        } else if (getTitleRightDrawable() == -7) {
            right.setVisibility(View.VISIBLE);
            right.setBackgroundResource(R.drawable.login_btn_selector);

            rightText.setVisibility(View.VISIBLE);
            rightText.setTextColor(getResources().getColor(R.color.white));
            rightText.setText(getString(R.string.use));
        } else if (getTitleRightDrawable() == -8) {
            // Code -8 shows the retry_conn image and the right text view, keeping whatever text
            // the layout gives it.
            right.setVisibility(View.VISIBLE);
            right.setBackgroundResource(R.mipmap.retry_conn);

            rightText.setVisibility(View.VISIBLE);
        }

        /**
         *判断布局里面有无标题布局，设置相关内容
         */
        if (null != toolbar_title) {
            // The left and right click areas are wired only when the layout has a title view.
            toolbar_title.setText(getTitleName());
            findViewById(R.id.toolbarLeftView).setOnClickListener(v -> onClickTitleLeft());
            findViewById(R.id.toolbarRightView).setOnClickListener(v -> onClickTitleRight());
        }
        if (null != toolbar) {
            // Every toolbar tap goes through checkPostAction, which counts quick taps.
            toolbar.setOnClickListener(v -> checkPostAction());
        }
    }

    // 连续快速点击标题栏5次后上传日志
    private void checkPostAction() {
        if (TimeUtil.isRapidRepeat()) {
            clickCount++;
            // Trace from 0: four rapid taps reach 4, and a fifth rapid tap reaches exactly 5 and
            // uploads. A sixth rapid tap reaches 6 and does not upload; only a slow tap resets the
            // count.
            if (clickCount == 5) {
                postRecordLogs();
            }
        } else {
            clickCount = 0;
        }
    }

    private String loadRecordFilePath() {
        // Logs live under the app cache dir in JUHUI/logs; mkdirs creates any missing parent
        // folders.
        File consumeFile = new File(GlobalesAppUtil.appContext.getCacheDir() + "/JUHUI/logs/");
        if (!consumeFile.exists()) {
            consumeFile.mkdirs();
        }
        String time = dateFormatActivity.format(System.currentTimeMillis());
        String userName = PreferencesUtils.getStringPref(GlobalesAppUtil.appContext, "username").toLowerCase();
        // The path is the lower-cased username, "_" and the date, with no extension, so each user
        // gets one file per day.
        String fileName = consumeFile.getAbsolutePath() + "/" + userName + "_" + time.split(" ")[0];
        return fileName;
    }

    private void postRecordLogs() {
        // Lower-cased to match the name used in loadRecordFilePath.
        String userName = PreferencesUtils.getStringPref(AppUtils.getContext(), "username").toLowerCase();
        final String filePath = loadRecordFilePath();
        // The device token is stored under DEVICETOKEN; it is an empty string when absent.
        String key = SPUtils.getInstance(AppUtils.getContext()).getString("DEVICETOKEN", "");
        CLogUtil.log("postRecordLogs", "==postRecordLogs====");
        // Uploads today's file for this user. On success the local copy is deleted and a toast is
        // shown; on error the failure is only logged.
        ZentariaHttpClient.getInstance().getOuterClient().uploadLogFile(userName, key, filePath, new OnAppResultListener<Object>() {
            @Override
            public void onSuccess(Object result) {
                try {
                    CLogUtil.log("postRecordLogs", "==onSuccess====");
                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                    ToastUtil.showShortToast("上傳成功!");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // The log file is left in place here.
                CLogUtil.log("postRecordLogs", "==postRecordLogs==throwable==" + throwable.getLocalizedMessage());
            }
        });
    }

    /**
     * Changes the title after creation; does nothing when the layout has no title view.
     */
    public void updateToolBarTitleName(String title) {
        if (null != toolbar_title) {
            toolbar_title.setText(title);
        }
    }

    public String getTitleName() {
        // Default title is null; subclasses override it to set the toolbar text.
        return null;
    }

    /**
     * 获取左边按钮资源图片ID
     *
     * @return 左边按钮资源图片ID
     */
    public int getTitleLeftDrawable() {
        return -1;
    }

    /**
     * 获取右边按钮资源图片ID
     *
     * @return 右边按钮资源图片ID
     */
    public int getTitleRightDrawable() {
        // Return a drawable id, -1 for no change, or one of -2 to -8 for a preset right-side mode
        // handled in initHeadView.
        return -1;
    }

    public void setStatus() {
        // Only on API 21 and above: the translucent flag is cleared and the bar-background flag is
        // added so that setStatusBarColor takes effect. setSystemUiVisibility replaces the whole
        // flag set with the light-status-bar flag alone.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * 点击标题左边按钮事件
     */
    public void onClickTitleLeft() {

    }

    /**
     * 点击标题右边按钮事件
     */
    public void onClickTitleRight() {

    }

    @Override
    public void showDialog() {
        // getDialog builds a new dialog on every call, so calling showDialog again replaces the
        // earlier dialog instead of stacking a second one.
        getDialog().show();
    }

    @Override
    public void dismissDialog() {
        // Does nothing when no dialog is held; nulling the field means a later getDialog does not
        // cancel it a second time.
        if (null != dialog) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onError(String msg) {
        ToastUtil.showShortToast(msg);
    }

    @Override
    public void showProgress(int progress) {

    }

    /**
     * Empty hook that subclasses may override.
     */
    public void onCompleted() {

    }

    /**
     * Cancels any held dialog, then creates one that the back key cannot close and stores it, so
     * dismissDialog can find it.
     */
    public LoadingDialog getDialog() {
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }
        dialog = LoadingDialog.create(this);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Read once in onCreate to decide whether the watermark is drawn.
     */
    public abstract boolean isAddWatermark();

    public abstract void initView();

    public abstract void initData();

    /**
     * Passed to setContentView before any header lookup.
     */
    public abstract int getLayoutID();

    public void showUnReadMsg(int unRead) {
        // Zero or negative hides the badge. For example, 5 shows "5", and 120 exceeds 99 so it
        // shows "99+".
        if (unRead > 0) {
            String strUnRead;
            strUnRead = String.valueOf(unRead);
            if (unRead > 99) {
                strUnRead = "99+";
            }
            unReadTextView.setText(strUnRead);
            unReadTextView.setVisibility(View.VISIBLE);
        } else {
            unReadTextView.setVisibility(View.GONE);
        }
    }
}
