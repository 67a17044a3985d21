/*
 * Callbacks NewsPresenter uses to show the session list, report an accepted add, and set the
 * connection error flag.
 */
package com.zentaria.appnews;

import com.zentaria.business.bean.MsgSessionBean;
import com.zentaria.business.mvp.ZentariaView;

import java.util.List;

/**
 * 消息
 */
public interface NewsView extends ZentariaView {
    void showMsgList(List<MsgSessionBean> data);

    void onUserAdded(MsgSessionBean data);

    void setConnectionError(boolean error);
}
