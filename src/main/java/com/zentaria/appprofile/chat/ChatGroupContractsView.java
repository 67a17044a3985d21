/*
 * Callbacks the presenter uses to hand results back to the picker screen: the friend list, search
 * results, the steps of group creation and member adding, send failure, and closing.
 */
package com.zentaria.appprofile.chat;

import com.zentaria.business.mvp.ZentariaView;
import com.zentaria.common.views.sortlistview.SortModel;
import com.zentaria.http.bean.BaseResultBean;

import java.util.List;

public interface ChatGroupContractsView extends ZentariaView {

    void showFriendList(List<SortModel> sortModels);
    void closeWithResult();

    void showSearchResult(List<SortModel> sortModels);

    void onAddFinished(boolean isFinished);

    void onGroupCreated(BaseResultBean<String> result);

    void showSendFailure();
}
