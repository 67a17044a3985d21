/*
 * Declares the callbacks a chat screen receives on top of ZentariaView: the partner's user info, a
 * history load, appended messages, and the outcome of a message being sent, failing, arriving,
 * being revoked or being sent as a file with its upload data.
 */
package com.zentaria.appnews.chat;

import com.zentaria.business.bean.MsgBean;
import com.zentaria.business.bean.UploadFileComment;
import com.zentaria.business.bean.UserEntityInfo;
import com.zentaria.business.mvp.ZentariaView;

import java.util.List;

public interface ChatView extends ZentariaView {

    void showUserInfo(UserEntityInfo info);

    void onMessageFailed(MsgBean msg);

    void showHistory(List<MsgBean> messages);

    void appendMessages(List<MsgBean> messages);

    void onMessageRevoked(MsgBean msg);

    void onFileMessageSent(MsgBean msg, UploadFileComment uploadFileComment);

    void onMessageReceived(MsgBean msg);

    void onMessageSent(MsgBean msg);
}
