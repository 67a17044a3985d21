// Stand-in for Mosby 2 MVP (the published 2.x is built on the pre-androidx support library); called members only, on androidx.
package com.hannesdorfmann.mosby.mvp;

public interface MvpPresenter<V extends MvpView> {

    void attachView(V view);

    void detachView(boolean retainInstance);
}
