/*
 * Wraps ARouter navigation so callers can open a route, given as a URI string, with optional
 * extras, task-clearing flags, a result request code or an arrival listener. Each helper builds a
 * Postcard from Uri.parse(path) and starts it with a NavCallback. Only the two listener variants
 * forward onArrival to the caller's ARouterListener; every other callback body is empty.
 * requestData works differently: it resolves a service registered at a fixed route and hands it
 * the data along with a callback that relays the reply.
 */
package com.zentaria.business.router;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import com.zentaria.business.listener.OnDataCallBackListener;
import com.zentaria.business.listener.OnDataResultListener;
import com.zentaria.business.listener.OnDatabaseListener;
import com.zentaria.common.utils.ToastUtil;

public class ARouterUtils {

    /**
     * Opens path from the given context with a fade-in/fade-out transition; arrival is not
     * reported back to the caller.
     */
    public static void navigate(Context context, String path) {
        ARouter.getInstance()
                .build(Uri.parse(path))
                .withTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                .navigation(context, new NavCallback() {
                    @Override
                    public void onArrival(Postcard postcard) {

                    }
                });
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK with FLAG_ACTIVITY_CLEAR_TASK makes the target the root of a fresh
     * task and discards the activities already in it, so Back does not return to the caller.
     */
    public static void navigateInNewTask(Context context, String path) {
        ARouter.getInstance()
                .build(Uri.parse(path))
                .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .withTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                .navigation(context, new NavCallback() {
                    @Override
                    public void onArrival(Postcard postcard) {

                    }
                });
    }

    /**
     * Attaches bundle as the extras and forwards arrival to arouterListener; a null listener is
     * allowed and simply skipped.
     */
    public static void navigateWithBundleAndListener(Context context, String path, Bundle bundle, ARouterListener arouterListener) {
        ARouter.getInstance()
                .build(Uri.parse(path))
                .with(bundle)
                .withTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                .navigation(context, new NavCallback() {
                    @Override
                    public void onArrival(Postcard postcard) {
                        if (null != arouterListener) {
                            arouterListener.onArrival(postcard);
                        }
                    }
                });
    }

    /**
     * Same task-clearing start as navigateInNewTask, with bundle attached as extras.
     */
    public static void navigateInNewTaskWithBundle(Context context, String path, Bundle bundle) {
        ARouter.getInstance()
                .build(Uri.parse(path))
                .with(bundle)
                .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .withTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                .navigation(context, new NavCallback() {
                    @Override
                    public void onArrival(Postcard postcard) {

                    }
                });
    }

    public static void navigateWithBundle(Context context, String path, Bundle bundle) {
        ARouter.getInstance()
                .build(Uri.parse(path))
                .with(bundle)
                .withTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                .navigation(context, new NavCallback() {
                    @Override
                    public void onArrival(Postcard postcard) {

                    }
                });
    }

    /**
     * Like navigateWithBundleAndListener but without extras; a null listener is skipped.
     */
    public static void navigateWithListener(Context context, String path, ARouterListener arouterListener) {
        ARouter.getInstance()
                .build(Uri.parse(path))
                .withTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                .navigation(context, new NavCallback() {
                    @Override
                    public void onArrival(Postcard postcard) {
                        if (null != arouterListener) {
                            arouterListener.onArrival(postcard);
                        }
                    }
                });
    }

    /**
     * Builds the Postcard first and then starts it through the navigation overload that takes
     * requestCode, so the target is opened for a result. Unlike the other helpers, no transition
     * is set here.
     */
    public static void navigateForResult(Context context, String path, int requestCode) {
        Postcard postcard = ARouter.getInstance()
                .build(Uri.parse(path));
        ARouter.getInstance()
                .navigation(context, postcard, requestCode,
                        new NavCallback() {
                            @Override
                            public void onArrival(Postcard postcard) {

                            }
                        });
    }

    /**
     * As navigateForResult, with bundle attached to the Postcard before it is started.
     */
    public static void navigateForResultWithBundle(Context context, String path, Bundle bundle, int requestCode) {
        Postcard postcard = ARouter.getInstance()
                .build(Uri.parse(path))
                .with(bundle);
        ARouter.getInstance()
                .navigation(context, postcard, requestCode,
                        new NavCallback() {
                            @Override
                            public void onArrival(Postcard postcard) {

                            }
                        });
    }

    /**
     * Resolves the provider at /business/dataCallBack, casts it to OnDatabaseListener and asks it
     * to save data under path. Whatever object it reports back is passed to onDataResultListener,
     * if one was given.
     */
    public static <T> void requestData(String path, T data, OnDataResultListener onDataResultListener){
        OnDatabaseListener onDatabaseListener = (OnDatabaseListener) ARouter.getInstance().build("/business/dataCallBack").navigation();
        // When nothing resolves at that route, the caller only sees a short toast and its listener
        // is never called.
        if (null == onDatabaseListener) {
            ToastUtil.showShortToast("onDatabaseListener null");
        } else {
            onDatabaseListener.saveData(path, data, new OnDataCallBackListener() {
                @Override
                public void onDataCallBack(Object object) {
                    if(null != onDataResultListener){
                        onDataResultListener.onDataResult(object);
                    }
                }
            });
        }
    }

}
