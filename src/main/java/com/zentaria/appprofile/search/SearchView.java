/*
 * Callbacks through which SearchPresenter delivers user, group and message results; group results
 * arrive from a background executor thread, not the main thread.
 */
package com.zentaria.appprofile.search;

import com.zentaria.business.bean.MsgSessionBean;
import com.zentaria.business.bean.UserEntityInfo;
import com.zentaria.business.mvp.ZentariaView;

import java.util.List;

public interface SearchView extends ZentariaView {

    void showGroupResults(List<MsgSessionBean> groupSearchList);
    void showUserResults(List<UserEntityInfo> userEntityInfoList);
    void showMessageResults(List<MsgSessionBean> msgSearchList);

}
