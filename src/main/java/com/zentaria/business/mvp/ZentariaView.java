/*
 * View contract shared by the base activity and base fragment for loading dialogs, progress and
 * errors.
 */
package com.zentaria.business.mvp;

import com.hannesdorfmann.mosby.mvp.MvpView;

/**
 * 説明：view的公共交互
 */
public interface ZentariaView extends MvpView {

    void showDialog();

    void dismissDialog();

    void showProgress(int progress);

    void onError(String error);

}
