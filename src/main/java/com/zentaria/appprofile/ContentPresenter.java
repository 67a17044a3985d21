/*
 * Empty presenter bound to ContentView and created by ContentActivity.
 */
package com.zentaria.appprofile;

import com.zentaria.business.mvp.ZentariaPresenter;

public class ContentPresenter extends ZentariaPresenter<ContentView> {

}
