/*
 * Empty presenter for MeView, created by MeFragment and TextSizeActivity.
 */
package com.zentaria.appprofile;

import com.zentaria.business.mvp.ZentariaPresenter;

public class MePresenter extends ZentariaPresenter<MeView> {
}
