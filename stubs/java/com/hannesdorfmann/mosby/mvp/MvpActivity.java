// Stand-in for Mosby 2 MVP (the published 2.x is built on the pre-androidx support library); called members only, on androidx.
package com.hannesdorfmann.mosby.mvp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public abstract class MvpActivity<V extends MvpView, P extends MvpPresenter<V>> extends AppCompatActivity implements MvpView {

    protected P presenter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        presenter.attachView((V) this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView(false);
    }

    public abstract P createPresenter();

    public P getPresenter() {
        return presenter;
    }
}
