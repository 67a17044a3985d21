/*
 * View contract for the chat list, adding one callback that receives the sessions to display.
 */
package com.zentaria.appprofile.news;

import com.zentaria.business.bean.MsgSessionBean;
import com.zentaria.business.mvp.ZentariaView;

import java.util.List;

public interface NewsView extends ZentariaView {
    void showMessages(List<MsgSessionBean> msgSessionBeans);
}
