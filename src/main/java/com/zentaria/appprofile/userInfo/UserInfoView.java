/*
 * View contract for the user info screen, declaring nothing beyond ZentariaView.
 */
package com.zentaria.appprofile.userInfo;

import com.zentaria.business.mvp.ZentariaView;

public interface UserInfoView extends ZentariaView {
}
