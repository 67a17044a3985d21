/*
 * Shows toast messages from any thread through one process-wide instance, which init must create
 * before any show call. Short, long and centered toasts each keep one lazily created Runnable, and
 * that Runnable holds one Toast. A new message replaces the text of the toast already showing
 * instead of stacking a new one. Calls made off the main thread are posted to a Handler on the
 * main looper; calls made on the main thread run at once.
 */
package com.zentaria.common.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 使用示例 ToastUtil.init(this); ToastUtil.showShortToast("test");.
 * 若多次Toast,后者会覆盖前者
 */

public class ToastUtil {

    public Context appContext;
    public ToastRunnable shortToast;
    public ToastRunnable longToast;
    public ToastCenterRunnable centerToast;

    public static Handler mainHandler;
    public static ToastUtil instance;

    /**
     * Keeps only the application context, so the singleton does not hold an Activity; it also
     * replaces the static mainHandler.
     */
    public ToastUtil(Context context) {
        if (context instanceof Application) {
            appContext = context;
        } else {
            appContext = context.getApplicationContext();
        }
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static ToastUtil getInstance() {
        return instance;
    }

    /**
     * Creation is checked twice, once outside and once inside the lock; once an instance exists,
     * later calls are no-ops whatever context they pass.
     */
    public static void init(Context context) {
        if (instance == null) {
            synchronized (ToastUtil.class) {
                if (instance == null) {
                    instance = new ToastUtil(context);
                }
            }
        }
    }

    public static Context contextOf(ToastUtil toast) {
        return toast.appContext;
    }

    /**
     * Precondition: init must have run, since getInstance() is dereferenced directly. The message
     * is set before the post, so a later call made before the post runs overwrites the text and
     * only the latest message shows.
     */
    @SuppressLint("ShowToast")
    public static void showLongToast(String message) {
        if (getInstance().longToast == null) {
            getInstance().longToast = new ToastRunnable(Toast.LENGTH_LONG);
        }
        getInstance().longToast.setMessage(message);
        runOnMainThread(getInstance().longToast);
    }


    /**
     * Same flow as showLongToast with LENGTH_SHORT; the parameter is simply the message text.
     */
    @SuppressLint("ShowToast")
    public static void showShortToast(String loginPassOut) {
        if (getInstance().shortToast == null) {
            getInstance().shortToast = new ToastRunnable(Toast.LENGTH_SHORT);
        }
        getInstance().shortToast.setMessage(loginPassOut);
        runOnMainThread(getInstance().shortToast);
    }

    /**
     * Alias of showShortToast, as are showToast and showTip.
     */
    public static void show(String message) {
        showShortToast(message);
    }

    public static void showToast(String message) {
        showShortToast(message);
    }

    public static void showTip(String message) {
        showShortToast(message);
    }

    /**
     * Uses a separate Runnable and Toast, so the center gravity set on it never reaches the short
     * toast.
     */
    public static void showCenterToast(String loginPassOut) {
        if (getInstance().centerToast == null) {
            getInstance().centerToast = new ToastCenterRunnable(Toast.LENGTH_SHORT);
        }
        getInstance().centerToast.setMessage(loginPassOut);
        runCenterOnMainThread(getInstance().centerToast);
    }

    /**
     * Runs inline when the caller's looper is the main looper; otherwise it posts to mainHandler,
     * which the constructor creates during init.
     */
    public static void runCenterOnMainThread(ToastCenterRunnable run) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            run.run();
        } else {
            mainHandler.post(run);
        }
    }

    public static void runOnMainThread(Runnable run) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            run.run();
        } else {
            mainHandler.post(run);
        }
    }

    /**
     * Lazily builds one Toast for its duration and reuses it, updating the text on each run; run
     * must execute on the main thread.
     */
    @SuppressLint("ShowToast")
    public static class ToastRunnable implements Runnable {

        public int duration;
        public String message;
        public Toast toast;

        public ToastRunnable(int duration) {
            this.duration = duration;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        @Override
        public void run() {
            // This check only fires when run is called directly, because the show methods
            // dereference getInstance() before reaching here.
            if (getInstance() == null) {
                throw new RuntimeException("ToastUtil has not been initialized");
            }
            if (toast == null) {
                // 用同一个toast对象
                toast = Toast.makeText(contextOf(getInstance()), "", duration);
            }
            toast.setText(message);
            toast.show();
        }
    }




    @SuppressLint("ShowToast")
    public static class ToastCenterRunnable implements Runnable {

        public int duration;
        public String message;
        public Toast toast;

        public ToastCenterRunnable(int duration) {
            this.duration = duration;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        @Override
        public void run() {
            if (getInstance() == null) {
                throw new RuntimeException("ToastUtil has not been initialized");
            }
            if (toast == null) {
                // 用同一个toast对象
                toast = Toast.makeText(contextOf(getInstance()), "", duration);
            }

            // Gravity is set again on every run, before the text, which keeps the shared toast
            // centered.
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setText(message);
            toast.show();
        }
    }

}
