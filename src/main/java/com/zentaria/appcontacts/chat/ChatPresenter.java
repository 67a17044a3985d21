/*
 * Fetches the user's groups for ChatView and filters them by keyword. A successful fetch passes
 * the returned list to updateChatGroup, and a failed request passes an empty list, so the view is
 * cleared. Filtering runs on a shared executor thread and delivers through showSearchResult, so
 * the view has to move back to the main thread itself.
 */
package com.zentaria.appcontacts.chat;

import android.text.TextUtils;

import com.zentaria.baselib.CLogUtil;
import com.zentaria.baselib.utils.ZentariaThreadExecutor;
import com.zentaria.business.mvp.ZentariaPresenter;
import com.zentaria.common.utils.JanToFanUtils;
import com.zentaria.common.utils.TextUtil;
import com.zentaria.http.ZentariaHttpClient;
import com.zentaria.http.bean.BaseResultBean;
import com.zentaria.http.bean.CharGroupBean;
import com.zentaria.http.interfaces.OnAppResultListener;

import java.util.ArrayList;
import java.util.List;

public class ChatPresenter extends ZentariaPresenter<ChatView> {

    /**
     * The first argument is forwarded as the request name; ChatGroupFragment passes
     * "getGroupInfo".
     */
    public void loadUserGroups(String groups, String currentUserNo){
        ZentariaHttpClient.getInstance().getAppClient()
                .queryUserGroups(groups,currentUserNo, new OnAppResultListener<BaseResultBean<List<CharGroupBean>>>() {
                    @Override
                    public void onSuccess(BaseResultBean<List<CharGroupBean>> resultBean) {
                        CLogUtil.log("deviceAction", "=====getUserGroupData===onSuccess===" + resultBean.getResult());
                        // A reply whose result is not "true" updates nothing, so the view keeps
                        // its previous list.
                        if (resultBean.getResult().equals("true")) {
                            List<CharGroupBean> sortModels = resultBean.getMsg();
                            if (isViewAttached() && getView() != null) {
                                getView().updateChatGroup(sortModels);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        CLogUtil.log("ChatPresenter", "==獲取群聊信息失敗==" + e.getLocalizedMessage());
                        if (isViewAttached() && getView() != null) {
                            getView().updateChatGroup(new ArrayList<>());
                        }
                    }
                }
        );

    }

    public void filterGroups(List<CharGroupBean> groupList, String keyWord){
        // 過濾搜索

        ZentariaThreadExecutor.getExecutor().execute(() -> {
            // An empty or null keyword shows the whole unfiltered list.
            if (TextUtils.isEmpty(keyWord)){
                if (getView() != null && isViewAttached()){
                    getView().showSearchResult(groupList);
                }
            }else {
                List<CharGroupBean> results = new ArrayList<>();
                for (CharGroupBean model : groupList){
                    String name = model.getNaturalName();
                    // Names containing Chinese go through JanToFanUtils.janToFan before matching.
                    // The keyword is used as given, and String.contains is case-sensitive. Matches
                    // keep groupList's order.
                    if (TextUtil.containsChinese(name)) {
                        name = JanToFanUtils.janToFan(name);
                    }
                    if (name.contains(keyWord)) {
                        results.add(model);
                    }
                }

                if (getView() != null && isViewAttached()){
                    getView().showSearchResult(results);
                }
            }

        });
    }

}
