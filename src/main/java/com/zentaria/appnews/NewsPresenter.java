/*
 * Drives the message list screen. It loads chat sessions through the router, puts pinned chats
 * first and hands them to NewsView, and forwards delete and accept-request actions. It also runs a
 * chained connectivity probe: a network check, then test server reachability, then a login, then a
 * test text message, ending in NewsView.setConnectionError. Five rapid clicks upload a local
 * record log file, and group chats get a grid avatar built from up to nine member names. Replies
 * that reach NewsView first check that it is still attached, while avatar replies compare the
 * ImageView tag instead.
 */
package com.zentaria.appnews;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zentaria.baselib.AppUtils;
import com.zentaria.baselib.CLogUtil;
import com.zentaria.baselib.GlobalesAppUtil;
import com.zentaria.baselib.SPUtils;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.business.bean.MsgBean;
import com.zentaria.business.bean.MsgSessionBean;
import com.zentaria.business.bean.SendMsgBean;
import com.zentaria.business.listener.OnDataResultListener;
import com.zentaria.business.mvp.ZentariaPresenter;
import com.zentaria.business.router.ARouterUtils;
import com.zentaria.common.utils.InternetUtils;
import com.zentaria.common.utils.TextUtil;
import com.zentaria.common.utils.TimeUtil;
import com.zentaria.common.utils.ToastUtil;
import com.zentaria.http.ZentariaHttpClient;
import com.zentaria.http.bean.BaseResultBean;
import com.zentaria.http.bean.CharGroupBean;
import com.zentaria.http.bean.HttpResult;
import com.zentaria.http.bean.MembersBean;
import com.zentaria.http.interfaces.OnAppResultListener;
import com.zentaria.nineavatar.WeChatGroupAvatarHelper;
import com.zentaria.nineavatar.bean.GroupAvatar;
import com.zentaria.nineavatar.callback.OnWeChatGroupLoaded;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NewsPresenter extends ZentariaPresenter<NewsView> {

    /**
     * Counts clicks in a row that TimeUtil.isRapidRepeat reports as rapid repeats, and a non-rapid
     * click resets it to 0. Only reaching exactly 5 triggers the upload, so a sixth or later rapid
     * click does nothing until a reset.
     */
    public int clickCount = 0;

    /**
     * Moves the sessions marked as pinned to the front of the list.
     */
    public final List<MsgSessionBean> sortTopChatsFirst(List<MsgSessionBean> sessionList) {
        // The pinned-chat list is stored per account under a key built from the lowercased
        // username, so the key does not depend on the case of the stored login name.
        String username = PreferencesUtils.getStringPref(mContext, "username").toLowerCase();
        String key = "isChatTopMsg:" + username;
        String topList = PreferencesUtils.getStringPref(mContext, key);

        // With nothing pinned, the input list itself is returned, not a copy. Otherwise a new list
        // is built.
        if (TextUtils.isEmpty(topList)) return sessionList;

        // The two-list partition keeps the original order inside each group. For example, sessions
        // A, B, C with only B pinned come back as B, A, C.
        List<MsgSessionBean> topChats = new ArrayList<>();
        List<MsgSessionBean> normalChats = new ArrayList<>();

        for (int i = 0, size = sessionList.size(); i < size; i++) {
            MsgSessionBean session = sessionList.get(i);
            // Each stored entry is compared case-insensitively with the whole user id.
            if(TextUtil.hasEntry(topList, session.getFromUser())){
                topChats.add(session);
            }else{
                normalChats.add(session);
            }
        }

        topChats.addAll(normalChats);
        return topChats;
    }

    public void loadMessageSessions() {
        CLogUtil.log("loadMsgData", "====loadMsgData====");
        String action = "MsgListAction";
        // The router reply is a raw List of sessions, and it is reordered with pinned chats first
        // before the view sees it.
        ARouterUtils.requestData(action, null, (OnDataResultListener<List>) result -> {
            // The reply can arrive after the screen is detached, and in that case it is dropped.
            if (!isViewAttached() || getView()==null) return;

            CLogUtil.log("loadMsgData", "====update==loadMsgData==" + result.size());
            result = sortTopChatsFirst(result);
            getView().showMsgList(result);
        });
    }

    public final void uploadRecordLogs(){
        String username = PreferencesUtils.getStringPref(AppUtils.getContext(), "username").toLowerCase();
        // The file at loadRecordFilePath() is sent together with the lowercased username and the
        // stored device token.
        String path = loadRecordFilePath();
        String deviceToken = SPUtils.getInstance(AppUtils.getContext()).getString("DEVICETOKEN", "");
        CLogUtil.log("postRecordLogs", "==postRecordLogs====");

        ZentariaHttpClient.getInstance().getOuterClient().uploadLogFile(username, deviceToken, path, new OnAppResultListener<Object>() {
            @Override
            public void onError(Throwable throwable) {
                CLogUtil.log("postRecordLogs", "==postRecordLogs==throwable==" + throwable.getLocalizedMessage());
            }

            @Override
            public void onSuccess(Object result) {
                // The local file is deleted only after the server accepts it. On error it stays in
                // place, so a later upload can send it again.
                try {
                    CLogUtil.log("postRecordLogs", "==onSuccess====");
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                    ToastUtil.showShortToast("上傳成功!");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Five consecutive rapid clicks start uploadRecordLogs once. For example, rapid, rapid, then
     * slow resets the count to 0, so five more rapid clicks are needed.
     */
    public void onCheckPostClick(){
        CLogUtil.log("postRecordLogs", "==checkPostAction===Click=");
        if (TimeUtil.isRapidRepeat()) {
            clickCount = clickCount + 1;
            CLogUtil.log("postRecordLogs", "==checkPostAction===="+clickCount);
            if (clickCount == 5){
                uploadRecordLogs();
            }
        }else {
            clickCount = 0;
        }
    }

    /**
     * The account is wrapped in a one-item list and no listener is passed, so nothing here reports
     * success or failure.
     */
    public void deleteChat(String account) {
        List<String> params = new ArrayList<>();
        params.add(account);
        String action = "DelChatAction";
        ARouterUtils.requestData(action, params, null);
    }

    public void addUserAndGroup(MsgSessionBean data) {
        String action = "AddUserAndGroupActionByXmpp";
        ARouterUtils.requestData(action, data, (OnDataResultListener<Boolean>) result -> {
            // On a true reply the session gets isdispose "1" and the second router action runs. On
            // false only a toast is shown and the view is not told.
            if (result) {
                data.setIsdispose("1");
                // After the roster add succeeds, notifyViewAdded stores the accepted request
                // before the view is told.
                notifyViewAdded(data);
            } else {
                ToastUtil.showShortToast(mContext.getString(R.string.add_friend_fail));
            }
        });
    }

    /**
     * The view is told only if it is still attached when the reply arrives.
     */
    public final void notifyViewAdded(MsgSessionBean data) {
        // Runs the AddUserAndGroupAction router action with the same session. Its result value is
        // ignored; only its arrival matters.
        ARouterUtils.requestData("AddUserAndGroupAction", data, result -> {
            if (!isViewAttached() || getView()==null) return;
            getView().onUserAdded(data);
        });
    }

    /**
     * 检測test服務器連通性
     */
    public void checkTestServer() {
        // Start of the connectivity chain. With no network the error flag is set at once and no
        // request is made. Otherwise a test server reply leads to checkConnectionStatus, and an
        // error sets the flag.
        if (InternetUtils.isNetworkConnected(mContext)) {
            ZentariaHttpClient.getInstance().getTestAppClient().testConnection(new OnAppResultListener() {
                @Override
                public void onError(Throwable throwable) {
                    CLogUtil.log("loadTestServer", "=====onError===");
                    if (getView() != null && isViewAttached()) {
                        getView().setConnectionError(true);
                    }
                }

                @Override
                public void onSuccess(Object result) {
                    CLogUtil.log("loadTestServer", "=====onSuccess===");
                    checkConnectionStatus();
                }
            });
        } else {
            if (getView() != null && isViewAttached()) {
                getView().setConnectionError(true);
            }
        }
    }

    public final void checkConnectionStatus() {
        String ip = InternetUtils.getIpAddress(mContext);
        // Logs in with fixed test credentials and the device IP. Any login reply moves on to the
        // test message, since result.getResult() is only logged.
        ZentariaHttpClient.getInstance().getAppClient().login("TEST", "TEST", "TEST", ip, new OnAppResultListener<HttpResult>() {
            @Override
            public void onSuccess(HttpResult result) {
                CLogUtil.log("loadTestServer", "=====login===" + result.getResult());
                SendMsgBean data = new SendMsgBean();
                data.json = "網絡狀況測試消息,請忽略";
                data.msgType = "msg_type_text";
                data.IAccount = "test1@openfire.main.server";
                data.YOU = "test@openfire.main.server";
                data.isGroup = false;
                String action = "SendTestTextMsgAction";
                ARouterUtils.requestData(action, data, (OnDataResultListener<MsgBean>) result2 -> {
                    // A null reply from the send action counts as a broken connection. The
                    // LogoutAction broadcast goes out before the view is flagged, and it is sent
                    // even when the view is gone.
                    if (null == result2) {
                        CLogUtil.log("CheckConnectionListener", "=====SendTestTextMsgAction===onError===");

                        Intent intent = new Intent("LogoutAction");
                        mContext.sendBroadcast(intent);

                        if (getView() != null && isViewAttached()) {
                            getView().setConnectionError(true);
                        }
                    } else {
                        CLogUtil.log("CheckConnectionListener", "=====SendTestTextMsgAction===success===");

                        if (getView() != null && isViewAttached()) {
                            getView().setConnectionError(false);
                        }
                    }
                });
            }

            @Override
            public void onError(Throwable throwable) {
                CLogUtil.log("loadTestServer", "=====login===onError===" + throwable.getLocalizedMessage());
                if (getView() != null && isViewAttached()) {
                    getView().setConnectionError(true);
                }
            }
        });
    }

    /**
     * Keeps the part before the first '@' and uppercases it, so "abc@host" gives "ABC". An id with
     * no '@' is returned whole, uppercased.
     */
    public final String parseUserName(String username) {
        return username.split("@")[0].toUpperCase();
    }

    public void loadGroupAvatar(ImageView targetView, ImageView loadingView, MsgSessionBean data) {
        final int group_image_size = 60;

        loadingView.setVisibility(View.VISIBLE);

        // The group id is the part of the session's user id before '@'. It serves both as the
        // request key and as the view tag.
        final String group_tag = data.getFromUser().split("@")[0];
        // Tagging before the request lets each callback check that the view still belongs to this
        // group. A row re-tagged for another group ignores the late reply.
        targetView.setTag(group_tag);

        String username = PreferencesUtils.getStringPref(GlobalesAppUtil.appContext, "username").toLowerCase();
        ZentariaHttpClient.getInstance().getAppClient().getGroupInfo("getGroupInfo", username, group_tag, new OnAppResultListener<BaseResultBean<CharGroupBean>>() {
            @Override
            public void onError(Throwable throwable) {
                // The spinner is hidden only if this view still shows this group.
                if (group_tag.equals(targetView.getTag())) loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(BaseResultBean<CharGroupBean> result) {
                String state = result.getResult();
                // Only a result string of exactly "true" builds an avatar. Any other result, a
                // null bean or null members leave both views unchanged.
                if (state.equals("true")) {
                    CharGroupBean bean = result.getMsg();
                    if (bean == null) return;
                    List<MembersBean> members = bean.getMembers();
                    if (members == null) return;
                    int size = members.size();
                    List<String> memberNames = new ArrayList<>();
                    // At most nine members feed the grid. For example, 5 members give 5 names, and
                    // 12 members give the first 9 in list order.
                    if (size < 9) {
                        for (MembersBean member : members) {
                            memberNames.add(parseUserName(member.getJid()));
                        }
                    } else {
                        for (int i = 0; i < 9; i++) {
                            MembersBean member = members.get(i);
                            memberNames.add(parseUserName(member.getJid()));
                        }
                    }
                    // The helper gets the names, the size, a light grey background colour and the
                    // chatgroup mipmap. Both of its callbacks repeat the tag check.
                    WeChatGroupAvatarHelper.getInstance().createGroupAvatar(memberNames, group_image_size, 2, Color.parseColor("#efefef"), R.mipmap.chatgroup, new OnWeChatGroupLoaded() {
                        @Override
                        public void onLoadFailed() {
                            if (group_tag.equals(targetView.getTag())) loadingView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoaded(GroupAvatar groupAvatar) {
                            if (!group_tag.equals(targetView.getTag())) return;
                            loadingView.setVisibility(View.GONE);
                            Bitmap bitmap = groupAvatar.getBitmap();
                            targetView.setImageBitmap(bitmap);
                            // The tag records which group this view was last asked to show, so a
                            // late reply for a recycled view is dropped.
                            targetView.setTag(group_tag);
                        }
                    });
                }
            }
        });
    }
}
