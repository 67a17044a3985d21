/*
 * Callbacks the login presenter makes beyond those inherited from ZentariaView: update prompt,
 * download notification and successful login.
 */
package com.zentaria.applogin;

import com.zentaria.business.mvp.ZentariaView;
import com.zentaria.http.bean.PolicyBean;
import com.zentaria.http.bean.VersionBean;

public interface LoginView extends ZentariaView {

    void showUpdateDialog(VersionBean versionBean);

    void showUpdateNotification();

    void onLoginSuccess(PolicyBean policy, String account, String password);
}
