/*
 * Runs the three searches behind SearchView. Users and message sessions come from named
 * ARouterUtils data requests, while groups come from filtering the group list cached in
 * preferences under "groupRawData". searchAll starts all three, and each answer goes to the view's
 * matching show method. Group results are delivered from the shared executor's thread, and none of
 * the callbacks check that a view is still attached.
 */
package com.zentaria.appprofile.search;

import android.text.TextUtils;

import com.zentaria.baselib.utils.ZentariaThreadExecutor;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.baselib.utils.json.JsonUtils;
import com.zentaria.business.bean.MsgSessionBean;
import com.zentaria.business.bean.UserEntityInfo;
import com.zentaria.business.listener.OnDataResultListener;
import com.zentaria.business.mvp.ZentariaPresenter;
import com.zentaria.business.router.ARouterUtils;
import com.zentaria.http.bean.CharGroupBean;

import java.util.ArrayList;
import java.util.List;

public class SearchPresenter extends ZentariaPresenter<SearchView> {

    public void searchAll(String content){
        // The listener hands the returned list to the view unchanged.
        ARouterUtils.requestData("SearchChatUserAction", content, new OnDataResultListener<List<UserEntityInfo>>() {
            @Override
            public void onDataResult(List<UserEntityInfo> o) {
                getView().showUserResults(o);
            }
        });
        searchMessages(content);
        searchGroups(content);
    }

    public void searchGroups(String content){
        ZentariaThreadExecutor.getExecutor().execute(() -> {
            // Reading and parsing the cache run on the executor, off the caller's thread.
            String cacheContentJson = PreferencesUtils.getStringPref(mContext, "groupRawData");
            if(TextUtils.isEmpty(cacheContentJson)){
                // With no cache the view still gets an empty list, so it can hide its group
                // section.
                getView().showGroupResults(new ArrayList<>());
            }else {
                List<CharGroupBean> charGroupBeans = JsonUtils.fromJsonArray(cacheContentJson, CharGroupBean[].class);
                List<MsgSessionBean> mSearchList = new ArrayList<>();
                for (CharGroupBean b : charGroupBeans) {
                    // The match ignores case: SearchFragment passes a lower-cased key,
                    // SearchMoreActivity the raw text.
                    if(b.getNaturalName().toLowerCase().contains(content.toLowerCase())){
                        MsgSessionBean userSessionBean = new MsgSessionBean();
                        userSessionBean.setFromUser(b.getRoomId() + "@conference.openfire.main.server");
                        userSessionBean.setFromName(b.getNaturalName());
                        mSearchList.add(userSessionBean);
                    }
                }
                getView().showGroupResults(mSearchList);
            }
        });
    }

    public void searchMessages(String content){
        ARouterUtils.requestData("SearchChatAction", content, new OnDataResultListener<List<MsgSessionBean>>() {
            @Override
            public void onDataResult(List<MsgSessionBean> o) {
                getView().showMessageResults(o);
            }
        });
    }


}
