/*
 * Drives the chat-list screen in three ways. It fetches message sessions through a router data
 * request, renames a group on the server and then locally, and asks the router to delete chosen
 * chats. Each result reaches the view only while the view is still attached, so callbacks that
 * arrive after the screen closes are dropped. A successful rename updates local group data first
 * and then calls showMessages with null. A server refusal or a transport failure is turned into
 * onError text instead.
 */
package com.zentaria.appprofile.news;

import com.zentaria.business.bean.GroupBean;
import com.zentaria.business.bean.MsgSessionBean;
import com.zentaria.business.mvp.ZentariaPresenter;
import com.zentaria.business.router.ARouterUtils;
import com.zentaria.http.ZentariaHttpClient;
import com.zentaria.http.bean.BaseResultBean;
import com.zentaria.http.interfaces.OnAppResultListener;
import com.zentaria.http.utils.ErrorHandler;

import java.util.List;

public class NewsPresenter extends ZentariaPresenter<NewsView> {

    /**
     * The router callback hands back an untyped result, which is cast to a list of sessions before
     * it is shown.
     */
    public void loadMessageList() {
        ARouterUtils.requestData("MsgListAction", null, (bean) -> {
            if (isViewAttached() && getView() != null) {
                getView().showMessages((List<MsgSessionBean>) bean);
            }
        });
    }

    /**
     * userName is sent to the server unchanged as the user ID, and oldGroupName is used only by
     * the local update after the server accepts the rename.
     */
    public void updateGroupName(String userName, final String oldGroupName, final String newGroupName, final String groupId) {
        String userID = userName;
        ZentariaHttpClient.getInstance().getAppClient().updateGroupName(userID,
                newGroupName, groupId, new OnAppResultListener<BaseResultBean<String>>() {

                    @Override
                    public void onSuccess(BaseResultBean<String> resultBean) {
                        // Only the literal result "true" counts as success; any other value sends
                        // the server's message to the view through onError.
                        if (resultBean.getResult().equals("true")){
                            renameGroupLocal(oldGroupName, newGroupName, groupId);
                            if (isViewAttached() && getView() != null) {
                                // After a rename the view is handed null rather than a reloaded
                                // session list.
                                getView().showMessages(null);
                            }
                        } else {
                            if (isViewAttached() && getView() != null) {
                                getView().onError("修改群聊名失敗，" + (String) resultBean.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // if view is attach update, if not ignore
                        if (isViewAttached() && getView() != null) {
                            String errorDesc = ErrorHandler.describeError(throwable);
                            getView().onError("修改群聊名:" + errorDesc);
                        }
                    }
                });
    }

    /**
     * Builds a GroupBean holding the new name, the old name and the group id, and sends it to the
     * router's group-rename action; the empty callback means the outcome is never observed.
     */
    public final void renameGroupLocal(String oldGroupName, String groupName, String groupId) {
        GroupBean groupBean = new GroupBean();
        groupBean.setGroupName(groupName);
        groupBean.setOldGroupName(oldGroupName);
        groupBean.setGroupId(groupId);
        ARouterUtils.requestData("UpdateGroupNameAction", groupBean, result -> {
        });
    }

    public void deleteChats(List<MsgSessionBean> msgSessionBeans) {
        // No callback is passed, so the presenter learns nothing about the deletion and does not
        // refresh the view.
        ARouterUtils.requestData("DelChatByUserAction", msgSessionBeans, null);
    }
}
