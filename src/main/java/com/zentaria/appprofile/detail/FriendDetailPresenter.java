/*
 * Looks up one account in two independent ways: a routed "LoadUserDataAction" request for the
 * stored contact and an HTTP getUserInfo call for profile fields. Each callback answers the view
 * only while it is attached. Also formats accounts for display and deletes a friend through two
 * routed actions, reporting success from the second.
 */
package com.zentaria.appprofile.detail;

import com.zentaria.business.bean.UserEntityInfo;
import com.zentaria.business.listener.OnDataResultListener;
import com.zentaria.business.mvp.ZentariaPresenter;
import com.zentaria.business.router.ARouterUtils;
import com.zentaria.common.utils.TextUtil;
import com.zentaria.http.ZentariaHttpClient;
import com.zentaria.http.bean.UserInfo;
import com.zentaria.http.interfaces.OnAppResultListener;

import java.util.List;

public class FriendDetailPresenter extends ZentariaPresenter<FriendDetailView> {

    public void loadUserData(String from) {
        ARouterUtils.requestData("LoadUserDataAction", from, (OnDataResultListener<List>) result -> {
            if (getView() == null || !isViewAttached()) {
                return;
            }
            // A non-empty list means a stored contact exists; its first element is cast to
            // UserEntityInfo.
            if (result != null && result.size() > 0) {
                UserEntityInfo userEntity = (UserEntityInfo) result.get(0);
                getView().showUserEntity(userEntity);
            } else {
                getView().showVCardInfo(null);
            }
        });
        // The HTTP lookup uses the bare lowercase id, while the routed lookup above received the
        // account unchanged.
        if (from.contains("openfire.main.server")) {
            from = from.split("@")[0];
        }
        from = from.toLowerCase();
        ZentariaHttpClient.getInstance().getAppClient().getUserInfo(from, new OnAppResultListener<List<UserInfo>>() {

            @Override
            public void onSuccess(List<UserInfo> result) {
                if (getView() == null || !isViewAttached()) {
                    return;
                }
                if (result != null && result.size() > 0) {
                    getView().showUserInfo(result.get(0));
                } else {
                    // An empty UserInfo makes the view show its fallback text for every field.
                    getView().showUserInfo(new UserInfo());
                }
            }

            @Override
            public void onError(Throwable e) {
                if (getView() == null || !isViewAttached()) {
                    return;
                }
                getView().showUserInfo(new UserInfo());
            }
        });
    }

    /**
     * For example "bob" plus the server suffix becomes "BOB"; other accounts are only uppercased,
     * and null or empty input is returned as is.
     */
    public String formatAccount(String account) {
        String realNo = account;
        if (!TextUtil.isEmpty(realNo)) {
            if (realNo.contains("openfire.main.server")) {
                realNo = realNo.split("@")[0];
            }
            realNo = realNo.toUpperCase();
        }
        return realNo;
    }

    public void deleteFriend(String friendUsername) {
        // The first removal passes no listener; only the "DelUserAction" callback triggers
        // onDeleteSuccess, whatever result value it carries.
        ARouterUtils.requestData("DelUserActionByXmpp", friendUsername, null);
        ARouterUtils.requestData("DelUserAction", friendUsername, result -> {
            if (getView() == null || !isViewAttached()) {
                return;
            }
            getView().onDeleteSuccess();
        });
    }
}
