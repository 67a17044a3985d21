/*
 * Requests the friend-request history for a user id through the router action
 * "LoadUserFriendHistoryDataAction" and passes the returned list straight to the view's
 * showFriendHistory.
 */
package com.zentaria.appcontacts.add;

import com.zentaria.business.listener.OnDataResultListener;
import com.zentaria.business.mvp.ZentariaPresenter;
import com.zentaria.business.router.ARouterUtils;

import java.util.List;

public class AddPresenter extends ZentariaPresenter<AddView> {


    /**
     * 通过ARouter获得数据
     * @param ycumsriuid
     */
    public void loadFriendHistory(String ycumsriuid) {
        ARouterUtils.requestData("LoadUserFriendHistoryDataAction", ycumsriuid, (OnDataResultListener<List>) data -> getView().showFriendHistory(data));
    }
}
