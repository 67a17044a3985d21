/*
 * Presenter for the web screen; it has no state, and its constructor does nothing.
 */
package com.zentaria.ipebg.meet.web;

import com.zentaria.business.mvp.ZentariaPresenter;

public class WebPresenter extends ZentariaPresenter<IWebView> {

    public WebPresenter(){

    }

}
