/*
 * Static helpers over a Smack XMPPConnection for profile, roster, presence, user search and chat.
 * Profile edits load the user's vCard, add a roster entry, save the nickname and then send an
 * available presence with a vcard-temp:x:update extension; avatar uploads go through the HTTP
 * upload client and send the same presence on success. Outgoing chat goes through sendMessage and
 * sendMessageWhenConnected, which check the network and connection state, wait once, and restart
 * XmppService when the connection is still unusable, before sendChatMessage creates a chat and
 * sends. Most helpers catch exceptions, print them and report failure as null, false, a partial
 * list or a "net" callback.
 */
package com.zentaria.ipebg.meet.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.zentaria.baselib.CLogUtil;
import com.zentaria.baselib.utils.ZentariaThreadExecutor;
import com.zentaria.business.bean.MsgSessionBean;
import com.zentaria.business.listener.OnDataCallBackListener;
import com.zentaria.common.utils.InternetUtils;
import com.zentaria.common.utils.JanToFanUtils;
import com.zentaria.common.utils.TextUtil;
import com.zentaria.common.utils.ToastUtil;
import com.zentaria.http.ZentariaHttpClient;
import com.zentaria.http.bean.HttpResult;
import com.zentaria.http.interfaces.OnFileProgressListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.PacketInterceptor;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.search.ReportedData;
import org.jivesoftware.smackx.search.UserSearchManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.jivesoftware.smackx.xdata.Form;
import org.json.JSONObject;

public class XmppUtil {

    /**
     * One shared instance that logs the sender of each outgoing packet it sees; sendChatMessage
     * adds it to the chat manager.
     */
    private static final PacketInterceptor LOG_INTERCEPTOR = packet -> CLogUtil.log("XmppUtil", "Packet:" + packet.getFrom());

    public static void notifyAvatarUpdate(String userName, XMPPConnection connection) {
        sendAvatarUpdatePresence(userName, connection);
    }

    /**
     * Sends an available presence carrying an "x" extension in the vcard-temp:x:update namespace.
     * Its "photo" value is the current time in milliseconds, so each call sends a value different
     * from the last. A NotConnectedException is only printed and the presence is not sent.
     */
    public static void sendAvatarUpdatePresence(String userName, XMPPConnection connection) {
        try {
            Presence presencePacket = new Presence(Presence.Type.available);
            presencePacket.setFrom(userName);
            DefaultPacketExtension defaultPacketExtension = new DefaultPacketExtension("x", "vcard-temp:x:update");
            defaultPacketExtension.setValue("photo", "" + System.currentTimeMillis());
            presencePacket.addExtension(defaultPacketExtension);
            connection.sendPacket(presencePacket);
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the roster is null or roomId is empty; otherwise it adds userName to the
     * roster with nickName as the name and roomId as the single group, and ignores whether that
     * succeeded.
     */
    public static void updateRosterEntry(String nickName, String roomId, XMPPConnection connection, String userName) {
        Roster roster = connection.getRoster();
        if (roster == null) {
            CLogUtil.log("updateGroup", "===roster==null===");
            return;
        }
        if (TextUtil.isEmpty(roomId)) {
            return;
        }
        XmppUtil.addRosterEntry(roster, userName, nickName, roomId);
    }

    /**
     * An empty userName loads the connected user's own vCard, while any other value loads that
     * user's vCard; any failure returns null rather than a partly filled vCard.
     */
    public static VCard loadVCard(XMPPConnection connection, String userName) {

        // Create a new vCard.
        VCard vCard = new VCard();

        try {
            if (TextUtils.isEmpty(userName)) {
                // Load vCard information
                vCard.load(connection);
            } else {
                // Load vCard information
                vCard.load(connection, userName);
            }
            return vCard;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    public static Bitmap decodeBitmap(ByteArrayInputStream bais) {

        return BitmapFactory.decodeStream(bais);
    }

    /**
     * 上传头像文件，成功后通知头像更新
     *
     * @param file 头像文件
     * @param userName 用户jid
     * @param connection 连接
     * @param listener 结果回调
     */
    public static void uploadFileToFriend(File file, String userName, XMPPConnection connection, OnDataCallBackListener listener) {
        // Uploads the file with a JSON payload of type "profile" and action "add". The listener
        // gets "success" only when the result code equals "SUCCESS-COMM-1000". Any other code,
        // onError, or an exception thrown before the request is made gives "net". Progress is
        // ignored, and a null listener is allowed.
        try {
            JSONObject json = new JSONObject();
            json.put("type", "profile");
            json.put("action", "add");
            ZentariaHttpClient.getInstance().getUploadClient().uploadFile("fileTransfer/transferFileToFriend",
                    file.getName(), "profile", userName, "false", "Android", "", "", json.toString(), file,
                    new OnFileProgressListener<HttpResult>() {

                        @Override
                        public void onError(Throwable error) {
                            if (listener != null) {
                                listener.onDataCallBack("net");
                            }
                        }

                        @Override
                        public void onProgress(int i) {

                        }

                        @Override
                        public void onSuccess(HttpResult result) {
                            if (result.getCode().equals("SUCCESS-COMM-1000")) {
                                notifyAvatarUpdate(userName, connection);
                                if (listener != null) {
                                    listener.onDataCallBack("success");
                                }
                            } else {
                                if (listener != null) {
                                    listener.onDataCallBack("net");
                                }
                            }

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onDataCallBack("net");
            }
        }
    }

    /**
     * Steps run in order: load the existing vCard, add the roster entry, set the sender and
     * nickname, save the vCard, then send the update presence. An XMPPException during load
     * returns false before the roster is touched. Roster failures do not change the result, and
     * any later exception returns false.
     */
    public static boolean saveVCard(String nickName, String roomId, XMPPConnection connection, String userName) {
        if (connection == null) {
            return false;
        }

        try {
            VCard vCard = new VCard();
            try {
                if (TextUtils.isEmpty(userName)) {
                    // Load vCard information
                    vCard.load(connection);
                } else {
                    // Load vCard information
                    vCard.load(connection, userName);
                }
            } catch (XMPPException e) {
                e.printStackTrace();
                return false;
            }
            updateRosterEntry(nickName, roomId, connection, userName);
            // Set the vCard fields.
            vCard.setFrom(userName);
            vCard.setNickName(nickName);
            vCard.save(connection);
            sendAvatarUpdatePresence(userName, connection);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Unlike saveVCard, this does not check connection for null, so the caller must pass a live
     * one; the result is that of addRosterEntry.
     */
    public static boolean addFriend(String nickName, String roomId, XMPPConnection connection, String userName) {

        Roster roster = connection.getRoster();
        if (roster == null) {
            CLogUtil.log("XmppUtil", "===roster==null===");
            return false;
        }

        return XmppUtil.addRosterEntry(roster, userName, nickName, roomId);
    }

    /**
     * The search service name is "search." plus the server's service name, e.g. service
     * "example.org" gives "search.example.org". Chinese input is converted from simplified to
     * traditional characters if needed and matched against Name; other input is lowercased and
     * matched against Username. Any exception returns the users gathered so far.
     */
    public static List<MsgSessionBean> searchUsers(XMPPConnection connection, String search) {
        List<MsgSessionBean> userList = new ArrayList<>();
        Form answerForm = null;
        try {
            UserSearchManager usm = new UserSearchManager(connection);
            String searchService = "search" + "." + connection.getServiceName();
            Form searchForm = usm.getSearchForm(searchService);
            answerForm = searchForm.createAnswerForm();
            CLogUtil.log("searchUsers", "====userName====" + search);
            if (TextUtil.containsChinese(search)) {
                CLogUtil.log("searchUsers", "====userName=漢子==" + search);
                if (TextUtil.isSimplifiedChinese(search)) {
                    search = JanToFanUtils.toTraditional(search);
                }
                CLogUtil.log("searchUsers", "====userName=漢子搜索==" + search);
                answerForm.setAnswer("Name", true);
                answerForm.setAnswer("search", search);
            } else {
                CLogUtil.log("searchUsers", "====userName=英文==" + search);
                answerForm.setAnswer("Username", true);
                answerForm.setAnswer("search", search.toLowerCase());
            }
            ReportedData data = usm.getSearchResults(answerForm, searchService);
            Iterator<ReportedData.Row> it = data.getRows().iterator();
            ReportedData.Row row = null;
            while (it.hasNext()) {
                MsgSessionBean user = new MsgSessionBean();
                row = it.next();
                // getValues returns a list, so toString gives bracketed text such as "[alice]";
                // the brackets are stripped and the result uppercased, giving "ALICE".
                String username1 = row.getValues("Username").toString();
                String name = row.getValues("Name").toString();
                String username = username1.replace("[", "");
                username = username.replace("]", "").trim();
                if (TextUtils.isEmpty(name)) {
                    name = username;
                    user.setFromName(name.toUpperCase());
                } else {
                    user.setFromName(name.replace("[", "").replace("]", "").trim());
                }
                user.setFromUser(username.toUpperCase());
                userList.add(user);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userList;
    }

    /**
     * Maps the code to a presence: 0 available, 1 available in chat mode, 2 do-not-disturb, 3
     * away, and 5 unavailable. Code 4 sends unavailable to each roster entry and then to the
     * user's own bare address. Any other code, or a null connection, sends nothing. Send failures
     * propagate to the caller.
     */
    public static void setPresenceMode(XMPPConnection connection, int i) throws Exception {
        if (connection == null) {
            return;
        }
        Presence presence = null;
        switch (i) {
            case 4:
                for (RosterEntry entry : connection.getRoster().getEntries()) {
                    presence = new Presence(Presence.Type.unavailable);
                    presence.setPacketID(Packet.ID_NOT_AVAILABLE);
                    presence.setFrom(connection.getUser());
                    presence.setTo(entry.getUser());
                    connection.sendPacket(presence);
                    CLogUtil.log("XmppUtil", presence.toXML().toString());
                }
                // 向同一用户的其他客户端发送隐身状态
                presence = new Presence(Presence.Type.unavailable);
                presence.setPacketID(Packet.ID_NOT_AVAILABLE);
                presence.setFrom(connection.getUser());
                // The bare address drops the resource, e.g. "alice@host/Android" becomes
                // "alice@host".
                presence.setTo(StringUtils.parseBareAddress(connection.getUser()));
                connection.sendPacket(presence);
                CLogUtil.log("XmppUtil", "设置隐身");
                break;
            case 3:
                presence = new Presence(Presence.Type.available);
                presence.setMode(Presence.Mode.away);
                connection.sendPacket(presence);
                break;
            case 2:
                presence = new Presence(Presence.Type.available);
                presence.setMode(Presence.Mode.dnd);
                connection.sendPacket(presence);
                break;
            case 1:
                presence = new Presence(Presence.Type.available);
                presence.setMode(Presence.Mode.chat);
                connection.sendPacket(presence);
                break;
            case 5:
                connection.sendPacket(new Presence(Presence.Type.unavailable));
                break;
            case 0:
                connection.sendPacket(new Presence(Presence.Type.available));
                break;
        }

    }

    /**
     * Returns true when the group was created; any exception is printed and logged and gives
     * false.
     */
    public static boolean createRosterGroup(Roster roster, String groupName) {
        try {
            roster.createGroup(groupName);
            CLogUtil.log("XmppUtil", "创建分组成功：");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            CLogUtil.log("XmppUtil", "创建分组异常：" + e.getMessage());
            return false;
        }
    }

    /**
     * Looks up the entry by user and removes it; any exception gives false.
     */
    public static boolean removeRosterEntry(Roster roster, String user) {
        boolean isFlag = true;
        try {
            roster.removeEntry(roster.getEntry(user));
        } catch (Exception e) {
            e.printStackTrace();
            isFlag = false;
            return false;
        }
        return isFlag;
    }

    /**
     * Creates a chat with no message listener and sends the body as a groupchat or chat message
     * depending on isGroupMessage. It returns the packet ID so callers can match the message
     * later, and returns null when not connected.
     */
    public static String sendChatMessage(Context context, XMPPConnection connection, String jid, String content, boolean isGroupMessage) throws XMPPException {
        ChatManager chatManager = ChatManager.getInstanceFor(connection);

        // A new chat is created on every send; the shared logging interceptor is registered
        // once per manager.
        Chat chat = chatManager.createChat(jid, null);
        chatManager.addOutgoingMessageInterceptor(LOG_INTERCEPTOR);
        if (chat != null) {
            Message message = new Message();
            if (content.contains("#03#")) {
                message.setBody(content);
            } else {
                message.setBody(content);
            }
            if (isGroupMessage) {
                message.setType(Message.Type.groupchat);
            } else {
                message.setType(Message.Type.chat);
            }
            try {
                chat.sendMessage(message);
                return message.getPacketID();
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Adds jid under name with group as its only group; true on success and false after any
     * exception.
     */
    public static boolean addRosterEntry(Roster roster, String jid, String name, String group) {
        boolean isFlag = true;
        try {
            CLogUtil.log("XmppUtil", "添加成功，並移除原來的分組");
            roster.createEntry(jid, name, new String[] {group});
        } catch (Exception e) {
            e.printStackTrace();
            isFlag = false;
            CLogUtil.log("XmppUtil", "添加好友到組異常：" + e.getMessage());
            return false;
        }
        return isFlag;
    }

    /**
     * With no network it shows a toast and returns null. With an unusable connection (null, not
     * connected or not authenticated) it shows a wait toast only when isReySend is true, sleeps,
     * and checks again. If the connection is still unusable, it stops XmppService, disconnects the
     * service's connection on the executor, starts the service again and returns null. Only a
     * usable connection reaches sendChatMessage.
     */
    public static String sendMessageWhenConnected(Context context, XMPPConnection connection, String content, String jid, boolean isGroupMessage, boolean isReySend) throws XMPPException {
        boolean hasNetwork = InternetUtils.isNetworkAvailable(context);
        if (!hasNetwork) { // 无网络
            ToastUtil.showShortToast("無網絡，請檢查網絡設置");
            return null;
        }
        if (connection == null || !connection.isConnected() || !connection.isAuthenticated()) {
            if (isReySend) {
                ToastUtil.showShortToast("正在發送請稍後");
            }
            try {
                // Blocks the calling thread for 2200 ms before the second check.
                Thread.sleep(2200);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (connection == null || !connection.isConnected() || !connection.isAuthenticated()) {

                try {
                    CLogUtil.log("CheckConnectionListener", "===mXMPPConnection == null  " + (connection == null));
                    CLogUtil.log("CheckConnectionListener", "===!mXMPPConnection.isConnected()  " + !connection.isConnected());
                    CLogUtil.log("CheckConnectionListener", "===!mXMPPConnection.isAuthenticated()  " + !connection.isAuthenticated());
                    XmppService.getInstance().stopSelf();
                } catch (Exception e) {
                    e.printStackTrace();
                    CLogUtil.log("CheckConnectionListener", "===XmppService.getInstance().stopSelf()   Exception" + e.getLocalizedMessage());
                }

                ZentariaThreadExecutor.getExecutor().execute(() -> {
                    try {
                        // Disconnects the connection field of the running service, which may
                        // differ from the connection passed in.
                        XmppService.getInstance().connection.disconnect();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                // Starting the service again runs onCreate and a fresh connect if it has stopped,
                // or only onStartCommand if it is still running.
                context.startService(new Intent(context, XmppService.class));
                return null;
            }

        }

        return sendChatMessage(context, connection, jid, content, isGroupMessage);
    }

    /**
     * Always passes isReySend as true, so the wait toast appears whenever the first connection
     * check fails.
     */
    public static String sendMessage(Context context, XMPPConnection connection, String content, String jid, boolean isGroupMessage) throws XMPPException {
        return sendMessageWhenConnected(context, connection, content, jid, isGroupMessage, true);
    }

    /**
     * Changes the password of the account logged in on this connection; any failure is only
     * printed and logged, and the caller gets no result.
     */
    public static void changePassword2(XMPPConnection connection, String newPassword) {
        try {
            CLogUtil.log("changePassWord", "====start=====");
            AccountManager accountManager = AccountManager.getInstance(connection);
            accountManager.changePassword(newPassword);
        } catch (Exception e) {
            e.printStackTrace();
            CLogUtil.log("changePassWord", "====Exception=====" + e.getLocalizedMessage());
        }
    }



}
