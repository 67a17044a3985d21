/*
 * Callbacks the presenter uses to push a stored contact, a no-contact fallback, profile fields and
 * a finished deletion to the screen.
 */
package com.zentaria.appprofile.detail;

import com.zentaria.business.bean.UserEntityInfo;
import com.zentaria.business.bean.VCardInfo;
import com.zentaria.business.mvp.ZentariaView;
import com.zentaria.http.bean.UserInfo;

public interface FriendDetailView extends ZentariaView {

    void showUserEntity(UserEntityInfo userEntity);

    void showVCardInfo(VCardInfo vCardInfo);

    void showUserInfo(UserInfo userInfo);

    void onDeleteSuccess();
}
