/*
 * Callbacks ChatPresenter uses: updateChatGroup for a loaded group list, and showSearchResult for
 * a filtered one delivered from a background thread.
 */
package com.zentaria.appcontacts.chat;

import com.zentaria.business.mvp.ZentariaView;
import com.zentaria.http.bean.CharGroupBean;

import java.util.List;

public interface ChatView extends ZentariaView {

    void updateChatGroup(List<CharGroupBean> sortModels);

    void showSearchResult(List<CharGroupBean> sortModels);

}
