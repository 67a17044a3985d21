/*
 * Connects the group chat view to the app's HTTP client and router for loading group info and
 * members, leaving a group and dissolving it. Each HTTP request reports back through an
 * OnAppResultListener whose callbacks first check that the view is still attached. They then treat
 * a result of "true" as success and turn anything else, or a thrown error, into a message for the
 * view's onError. deleteChatOrGroup first asks the "DelChatAndGroupAction" route which action to
 * take, and its answer decides whether dissolveGroup runs and with which type.
 */
package com.zentaria.appnews.chat.group;

import com.zentaria.baselib.AppUtils;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.business.bean.DelChatAndGroupBean;
import com.zentaria.business.listener.OnDataResultListener;
import com.zentaria.business.mvp.ZentariaPresenter;
import com.zentaria.business.router.ARouterUtils;
import com.zentaria.http.ZentariaHttpClient;
import com.zentaria.http.bean.BaseResultBean;
import com.zentaria.http.bean.CharGroupBean;
import com.zentaria.http.bean.MembersBean;
import com.zentaria.http.interfaces.OnAppResultListener;
import com.zentaria.http.utils.ErrorHandler;

import java.util.List;

public class ChatGroupPresenter extends ZentariaPresenter<ChatGroupView> {

    public void loadGroupInfo(String userName, String token, String groupId) {
        ZentariaHttpClient.getInstance().getAppClient().getGroupInfo(userName, token, groupId, new OnAppResultListener<BaseResultBean<CharGroupBean>>() {
            @Override
            public void onSuccess(BaseResultBean<CharGroupBean> hs) {
                // The request finishes asynchronously, so the view may be gone by then; in that
                // case the reply is dropped.
                if (!isViewAttached() || getView() == null) {
                    return;
                }
                // On success the group bean arrives in the reply's msg field and goes straight to
                // the view.
                if (hs.getResult().equals("true")) {
                    getView().onGroupInfoLoaded(hs.getMsg());
                } else {
                    // Of all the requests here, only this one dismisses the view's dialog: before
                    // the error on a failed reply, and after it on a thrown error.
                    getView().dismissDialog();
                    getView().onError("获取群聊信息失敗，" + hs.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                if (!isViewAttached() || getView() == null) {
                    return;
                }
                String er = ErrorHandler.describeError(e);
                getView().onError("获取群聊信息异常:" + er);
                getView().dismissDialog();
            }
        });
    }

    public void loadGroupUsers(CharGroupBean chatGroup, String groupId) {
        // The members come with the group info; like the HTTP callbacks above, this runs on the
        // main thread.
        List<MembersBean> reslut = chatGroup.getMembers();
        // groupId is passed to the view's groupName parameter.
        getView().onMembersLoaded(reslut, groupId);
    }

    public void removeGroupMember(String usrName, String token, String groupId, int pos) {
        // Sends a quitGroup request for usrName; on success pos is handed back so the view knows
        // which member row was removed.
        ZentariaHttpClient.getInstance().getAppClient().quitGroup(usrName, token, groupId, new OnAppResultListener<BaseResultBean<String>>() {
            @Override
            public void onSuccess(BaseResultBean<String> hs) {
                if (!isViewAttached() || getView() == null) {
                    return;
                }
                if (hs.getResult().equals("true")) {
                    getView().onMemberRemoved(true, pos);
                } else {
                    getView().onError("群成員退出群失敗，" + hs.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                if (!isViewAttached() || getView() == null) {
                    return;
                }
                String er = ErrorHandler.describeError(e);
                getView().onError("群成員退出群:" + er);
            }
        });
    }

    public void dissolveGroup(String type, String username, String groupId, String operUser) {
        ZentariaHttpClient.getInstance().getAppClient().deleteGroup(type, username, groupId, operUser, new OnAppResultListener<BaseResultBean<String>>() {
            @Override
            public void onSuccess(BaseResultBean<String> hs) {
                if (!isViewAttached() || getView() == null) {
                    return;
                }
                if (hs.getResult().equals("true")) {
                    // Success is reported as onQuitResult(true); failures reach the view only
                    // through onError, so onQuitResult(false) never comes from this method.
                    getView().onQuitResult(true);
                } else {
                    getView().onError("解散群失敗，" + hs.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                if (!isViewAttached() || getView() == null) {
                    return;
                }
                String er = ErrorHandler.describeError(e);
                getView().onError("解散群:" + er);
            }
        });
    }

    public void deleteChatOrGroup(boolean isGroupOwner, String groupId, int optionID) {
        DelChatAndGroupBean bean = new DelChatAndGroupBean();
        bean.groupId = groupId;
        bean.index = optionID;
        bean.isGroupOwner = isGroupOwner;
        // The route answers with a string. "deleteGroup2" ends at onNoData with no request, and
        // "deleteGroup" dissolves the group as the current user. Any other answer sends a
        // "deleteAccount" request with the user as operUser and no username.
        ARouterUtils.requestData("DelChatAndGroupAction", bean, (OnDataResultListener<String>) reslut -> {
            // Here the stored username is uppercased, unlike the lowercased name used for the
            // settings keys.
            String userName = PreferencesUtils.getStringPref(AppUtils.getContext(), "username").toUpperCase();
            if (reslut.equals("deleteGroup2")) {
                getView().onNoData();
            } else if (reslut.equals("deleteGroup")) {
                dissolveGroup("deleteGroup", userName, groupId, null);
            } else {
                dissolveGroup("deleteAccount", null, groupId, userName);
            }
        });
    }
}
