package com.zentaria.ipebg.meet.splash;

import com.zentaria.business.mvp.ZentariaView;

/**
 * Callbacks the presenter uses to show the image or route onward.
 */
public interface SplashView extends ZentariaView {
    void showImage(String imgPath);

    void login();

    void openChatMain();
}
