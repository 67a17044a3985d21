/*
 * View contract for the group list page: showGroups receives the matches produced by
 * ChatGroupListPresenter.searchGroups.
 */
package com.zentaria.appprofile.chat;

import com.zentaria.business.bean.MsgSessionBean;
import com.zentaria.business.mvp.ZentariaView;

import java.util.List;

public interface ChatGroupListView extends ZentariaView {
    void showGroups(List<MsgSessionBean> groupSessions);
}
