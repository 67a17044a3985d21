/*
 * Filters group sessions by a search keyword on ZentariaThreadExecutor and passes the matches to
 * the view's showGroups from that worker thread. A session matches when its name contains either
 * the keyword as typed or the form returned by JanToFanUtils.toTraditional. Each match is copied
 * into a new bean that carries only fromUser and fromName, so the input list is never changed.
 */
package com.zentaria.appprofile.chat;

import com.zentaria.baselib.utils.ZentariaThreadExecutor;
import com.zentaria.business.bean.MsgSessionBean;
import com.zentaria.business.mvp.ZentariaPresenter;
import com.zentaria.common.utils.JanToFanUtils;
import com.zentaria.common.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatGroupListPresenter extends ZentariaPresenter<ChatGroupListView> {
    public void searchGroups(String keyWord, List<MsgSessionBean> groupSessions) {
        ZentariaThreadExecutor.getExecutor().execute(() -> {
            List<MsgSessionBean> result = new ArrayList<>();
            for (MsgSessionBean sessionBean : groupSessions) {
                String fromName = sessionBean.getFromName();
                // For an empty keyword the conversion is skipped and traditionalKeyword stays
                // null, so only the plain contains check applies.
                String traditionalKeyword = null;
                if (TextUtil.isNotEmpty(keyWord)) {
                    traditionalKeyword = JanToFanUtils.toTraditional(keyWord);
                }
                // This branch is reached by an empty keyword, or when the conversion returns an
                // empty string; every name contains an empty string, so an empty search returns
                // all sessions.
                if (TextUtil.isEmpty(traditionalKeyword)) {
                    if (fromName.contains(keyWord)) {
                        MsgSessionBean bean = new MsgSessionBean();
                        bean.setFromUser(sessionBean.getFromUser());
                        bean.setFromName(sessionBean.getFromName());
                        result.add(bean);
                    }
                } else if (fromName.contains(keyWord) || fromName.contains(traditionalKeyword)) {
                    MsgSessionBean bean = new MsgSessionBean();
                    bean.setFromUser(sessionBean.getFromUser());
                    bean.setFromName(sessionBean.getFromName());
                    result.add(bean);
                }
            }
            // The result is delivered on the worker thread, so the view must move it to the UI
            // thread itself, as ChatGroupListFragment.showGroups does.
            getView().showGroups(result);
        });
    }
}
