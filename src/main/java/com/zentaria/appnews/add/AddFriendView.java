/*
 * Callbacks AddFriendPresenter uses to hand search rows to the screen and report an invitation
 * result code.
 */
package com.zentaria.appnews.add;

import com.zentaria.business.bean.MsgSessionBean;
import com.zentaria.business.mvp.ZentariaView;

import java.util.List;

public interface AddFriendView extends ZentariaView {

    void showSearchResults(List<MsgSessionBean> data);

    void showInviteResult(int code);
}
