/*
 * Base MVP fragment that inflates the layout from getLayoutID. Once the view exists, it wires the
 * header, then calls initView(view) and initData, in that order. The loading dialog works as in
 * the base activity: each getDialog call replaces the held dialog, and the host activity serves as
 * its context.
 */
package com.zentaria.business.mvp;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentaria.business.R;
import com.zentaria.common.utils.ToastUtil;
import com.zentaria.common.views.loading.LoadingDialog;
import com.hannesdorfmann.mosby.mvp.MvpFragment;

/**
 * 説明：application的fragment
 */
public abstract class ZentariaFragment<V extends ZentariaView, P extends ZentariaPresenter<V>> extends MvpFragment<V, P> implements ZentariaView {
    public LoadingDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutID(), container, false);
    }

    public abstract int getLayoutID();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The header is wired first, so initView and initData run with title clicks already in
        // place.
        initHeadView(view);
        initView(view);
        initData();
    }

    public abstract void initData();

    public abstract void initView(View view);

    /**
     * Final, so subclasses steer the header only through getTitleName and the two click hooks.
     */
    public final void initHeadView(View view) {
        View toolbar = view.findViewById(R.id.toolbar);
        TextView toolbar_title = view.findViewById(R.id.toolbarTitle);
        View toolbarLeftView = view.findViewById(R.id.toolbarLeftView);
        View toolbarRightView = view.findViewById(R.id.toolbarRightView);

        /**
         * 获取标题背景图片id，并设置
         */
        if (getTitleBackgroundDrawable() > -1 && toolbar != null) {
            // getTitleBackgroundDrawable is final and returns -1, so the toolbar keeps the
            // background from its layout.
            toolbar.setBackground(getResources().getDrawable(getTitleBackgroundDrawable()));
        }

        String title = getTitleName();
        // A null or empty title leaves the text unset and the left and right click areas without
        // listeners.
        if (!TextUtils.isEmpty(title) && toolbar_title != null) {
            toolbar_title.setText(title);
            toolbarLeftView.setOnClickListener(v -> onClickTitleLeft());
            toolbarRightView.setOnClickListener(v -> onClickTitleRight());
        }
    }

    public String getTitleName() {
        return null;
    }

    /**
     * 获取标题背景
     *
     * @return 标题背景图片ID
     */
    public final int getTitleBackgroundDrawable() {
        return -1;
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
        getDialog().show();
    }

    @Override
    public void dismissDialog() {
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

    public final LoadingDialog getDialog() {
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }
        // Needs the fragment attached: getContext returns the host, which is cast to Activity for
        // LoadingDialog.create.
        dialog = LoadingDialog.create((Activity) getContext());
        dialog.setCancelable(false);
        return dialog;
    }
}
