/*
 * Backs the add-contact screen. It keeps the current user's friend list from a router call,
 * validates and runs user searches against the app server, and sends invitations through the
 * router. Search results become MsgSessionBean rows (department as content, the name, and the
 * uppercased username) for AddFriendView.showSearchResults. Before each invitation the target is
 * checked against the user's own id, the last successfully invited id and the friend list.
 */
package com.zentaria.appnews.add;

import android.text.TextUtils;

import com.zentaria.appnews.R;
import com.zentaria.baselib.CLogUtil;
import com.zentaria.business.bean.MsgSessionBean;
import com.zentaria.business.bean.UserEntityInfo;
import com.zentaria.business.listener.OnDataResultListener;
import com.zentaria.business.mvp.ZentariaPresenter;
import com.zentaria.business.router.ARouterUtils;
import com.zentaria.common.utils.JanToFanUtils;
import com.zentaria.common.utils.TextUtil;
import com.zentaria.common.utils.ToastUtil;
import com.zentaria.http.ZentariaHttpClient;
import com.zentaria.http.bean.UserInfo;
import com.zentaria.http.interfaces.OnAppResultListener;

import java.util.ArrayList;
import java.util.List;

public class AddFriendPresenter extends ZentariaPresenter<AddFriendView> {

    public List<UserEntityInfo> friendList;
    /**
     * Holds only the most recent user id whose invitation succeeded. An earlier invitee can be
     * invited again once another invitation succeeds.
     */
    public String invitedUser = "";

    public void loadFriendList(String username) {
        String action = "LoadUserFriendDataAction";
        ARouterUtils.requestData(action, username, (OnDataResultListener<List>) result -> {
            // friendList stays null until this reply arrives; sendFriendInvitations skips the
            // friend check until then.
            friendList = result;
        });
    }

    public void searchUsers(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            ToastUtil.showShortToast(mContext.getString(R.string.search_hint));
            return;
        }

        // The first character sets the minimum length: 2 for Chinese, 5 otherwise. A single
        // Chinese character or "abcd" is rejected with a hint, while "abcde" passes.
        boolean isCn = TextUtil.isChinese(keyword.substring(0, 1));
        int specifySize = isCn ? 2 : 5;
        if (keyword.length() < specifySize) {
            if (isCn) {
                ToastUtil.showShortToast(mContext.getString(R.string.search_csize_hint));
            } else {
                ToastUtil.showShortToast(mContext.getString(R.string.search_esize_hint));
            }
            return;
        }

        // The progress dialog is shown only after validation passes, and both replies dismiss it.
        if (getView() != null && isViewAttached()) {
            getView().showDialog();
        }

        // key2 stays null for non-Chinese input. For Chinese it keeps the typed text, and
        // simplified text is also converted to traditional for keyword, so both forms reach the
        // server.
        String key2 = null;
        if (isCn) {
            if (TextUtil.isSimplifiedChinese(keyword)) {
                key2 = keyword;
                keyword = JanToFanUtils.toTraditional(keyword);
            } else {
                key2 = keyword;
            }
        }

        ZentariaHttpClient.getInstance().getAppClient().searchUser(keyword, key2, new OnAppResultListener<List<UserInfo>>() {
            @Override
            public void onError(Throwable throwable) {
                CLogUtil.log("searchUser", "===throwable====" + throwable.getLocalizedMessage());
                if (getView() != null && isViewAttached()) {
                    getView().dismissDialog();
                }
            }

            @Override
            public void onSuccess(List<UserInfo> users) {
                CLogUtil.log("searchUser", "=======" + users.size());
                if (getView() != null && isViewAttached()) {
                    getView().dismissDialog();
                    // An empty result gets a toast here and is not passed to the view.
                    if (users.size() == 0) {
                        ToastUtil.showShortToast(mContext.getString(R.string.search_result_hint));
                    } else {
                        List<MsgSessionBean> results = new ArrayList<>();
                        for (UserInfo item : users) {
                            MsgSessionBean data = new MsgSessionBean();
                            data.setContent(item.department);
                            data.setFromName(item.name);
                            // Ids are uppercased here, and the friend-list check lowercases them
                            // again before matching.
                            data.setFromUser(item.username.toUpperCase());
                            results.add(data);
                        }
                        getView().showSearchResults(results);
                    }
                }
            }
        });
    }

    public void sendFriendInvitations(List<MsgSessionBean> data, String username) {
        // Entries are checked in order. The first failing check shows a toast and returns, so
        // later entries are not sent.
        for (int i = 0; i < data.size(); i++) {
            MsgSessionBean info = data.get(i);
            String inviteUser = info.getFromUser();
            // The self check ignores case, since username is lowercased and result ids are
            // uppercased.
            if (inviteUser.equalsIgnoreCase(username)) {
                ToastUtil.showShortToast(mContext.getString(R.string.cannot_add_self));
                return;
            }
            if (invitedUser.equals(inviteUser)) {
                ToastUtil.showShortToast(mContext.getString(R.string.already_invitation_template, inviteUser));
                return;
            }
            // A friend matches when its userNO contains the lowercased invitee. For example,
            // invitee "AB1" matches a stored userNO "ab1@host".
            for (int j = 0; friendList != null && j < friendList.size(); j++) {
                UserEntityInfo friend = friendList.get(j);
                if (friend.getUserNO().contains(inviteUser.toLowerCase())) {
                    String hint = mContext.getString(R.string.already_friend);
                    ToastUtil.showShortToast(mContext.getString(R.string.already_friend_template, friend.getUsername(), hint));
                    return;
                }
            }
            String action = "AddUserAction";
            // Each invitation is sent separately. The reply updates invitedUser only on success
            // and reports code 2 or 1 to the view if it is attached.
            ARouterUtils.requestData(action, inviteUser, (OnDataResultListener<Boolean>) result -> {
                if (getView() != null && isViewAttached()) {
                    if (result) {//success
                        invitedUser = inviteUser;
                        getView().showInviteResult(2);
                    } else {//fail
                        getView().showInviteResult(1);
                    }
                }
            });
        }
    }
}
