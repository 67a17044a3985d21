/*
 * Presenter for the user info screen, adding nothing to ZentariaPresenter.
 */
package com.zentaria.appprofile.userInfo;

import com.zentaria.business.mvp.ZentariaPresenter;

public class UserInfoPresenter extends ZentariaPresenter<UserInfoView> {
}
