/*
 * Sends WebView chrome events to the hosting activity and its progress bar. File chooser requests
 * from both the older openFileChooser path and onShowFileChooser go to the photo pickers of
 * ZentariaWebViewActivity. Page alert and confirm calls are answered through the app's own dialog,
 * load progress drives the bar, and a window close request finishes the activity. Both fields are
 * set once by the constructor and read on each callback. File choosing only does something when
 * the activity is a ZentariaWebViewActivity.
 */
package com.zentaria.ipebg.meet.web;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.zentaria.baselib.CLogUtil;
import com.zentaria.baselib.permission.ZentariaAlertDialog;
import com.zentaria.business.mvp.ZentariaActivity;
import com.zentaria.ipebg.meet.R;

public class X5WebChromeClient extends WebChromeClient {
    /**
     * May be null, in which case onProgressChanged returns without any effect.
     */
    public ProgressBar progressBar;
    public ZentariaActivity activity;

    public X5WebChromeClient(ZentariaActivity activity, ProgressBar progressBar) {
        this.activity = activity;
        this.progressBar = progressBar;
    }

    /**
     * The only overload that acts: it ignores acceptType and capture and hands the single-Uri
     * callback to showPhotoChoose, which holds it until a photo arrives or the choice is
     * cancelled.
     */
    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        if(activity instanceof ZentariaWebViewActivity){
            ((ZentariaWebViewActivity)activity).showPhotoChoose(uploadMsg);
        }
    }

    /**
     * Drops the given accept type and calls the three-argument form with an empty type and
     * "filesystem" as capture.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        openFileChooser(uploadMsg, "", "filesystem");
    }

    /**
     * Reaches the three-argument form through the two-argument one, using an empty accept type.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        openFileChooser(uploadMsg, "");
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Logs the page's console text under the ConsoleMessage tag, then leaves the return value
        // to the default handling.
        CLogUtil.log("ConsoleMessage", "======ConsoleMessage====" + consoleMessage.message());
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        super.onConsoleMessage(message, lineNumber, sourceID);
        CLogUtil.log("ConsoleMessage", lineNumber + "======onConsoleMessage===" + message);
    }

    @Override
    public void onCloseWindow(WebView webView) {
        // The page's window.close() ends the whole screen, not just the WebView.
        activity.finish();
        super.onCloseWindow(webView);
    }

    @Override
    public boolean onJsAlert(WebView webView, String url, String message, final JsResult result) {
        // Returning true makes WebView wait on result, and result is confirmed only when the
        // dialog reports its button as OK.
        ZentariaAlertDialog alertDialog = new ZentariaAlertDialog();
        Activity activity = this.activity;
        alertDialog.showSingleButtonAlert(activity, activity.getString(R.string.tip), message, (isDialogButtonOk, content1) -> {
            if(isDialogButtonOk){
                result.confirm();
            }
        });
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView webView, String url, String message, final JsResult result) {
        ZentariaAlertDialog alertDialog = new ZentariaAlertDialog();
        Activity activity = this.activity;
        // OK confirms and any other outcome cancels, so the page's confirm() returns true or false
        // to match.
        alertDialog.showAlert(activity, activity.getString(R.string.tip), message, (isDialogButtonOk, content1) -> {
            if(isDialogButtonOk){
                result.confirm();
            } else {
                result.cancel();
            }
        });
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
        return super.onJsPrompt(webView, url, message, defaultValue, jsPromptResult);
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        // Without a bar, this returns before the superclass is called.
        if (progressBar == null) {
            return;
        }
        progressBar.setProgress(newProgress);
        // Any value other than 100 shows the bar again, so a new navigation brings it back. For
        // example, 45 sets progress 45 and shows the bar, and 100 hides it.
        if (newProgress == 100) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(webView, newProgress);
    }

    @Override
    public void onReceivedIcon(WebView webView, Bitmap bitmap) {
        super.onReceivedIcon(webView, bitmap);
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
        // Returns true in every case, so WebView leaves answering the Uri[] callback to the
        // activity's chooser.
        if(activity instanceof ZentariaWebViewActivity){
            ((ZentariaWebViewActivity)activity).showPhotoChooseLOLLIPOP(valueCallback, fileChooserParams);
        }
        return true;
    }
}
