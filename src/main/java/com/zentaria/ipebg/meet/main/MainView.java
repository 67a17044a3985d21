/*
 * Callbacks MainPresenter drives: offering an update, download progress, permissions, protocol
 * list or detail, sign results, and return to login.
 */
package com.zentaria.ipebg.meet.main;

import com.zentaria.business.mvp.ZentariaView;
import com.zentaria.http.bean.ProtocolDetailInfo;
import com.zentaria.http.bean.ProtocolInfo;
import com.zentaria.http.bean.UserPolicy;
import com.zentaria.http.bean.VersionBean;

import java.util.List;

public interface MainView extends ZentariaView {

    void showUpdate(VersionBean vBean);

    void showDownloadProgress();

    void showPolicy(UserPolicy policy);

    /**
     * showTip true means all protocols are signed; otherwise the list or the detail is non-null.
     */
    void showProtocol(boolean showTip, List<ProtocolInfo> protocolInfoList, ProtocolDetailInfo detailInfo);

    void onSignProtocolResult(boolean isSuccess);

    void login();
}
