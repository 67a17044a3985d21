/*
 * Turns each XMPP packet handed to processPacket into local database rows and local broadcasts.
 * Roster results become friend and group rows, and presence packets either reload a friend's VCard
 * or delete the friend. Messages go through handleMessage, which acknowledges them, drops control
 * markers and duplicates, and stamps a time. It then saves them with saveMsgSession, or first
 * fetches an attached file through downloadReceivedFile, which calls saveMsgSession when it
 * finishes. All rows are scoped to the account name read once in the constructor, and VCard
 * loading, recalls and file encryption run on the shared ZentariaThreadExecutor.
 */
package com.zentaria.ipebg.meet.service.listener;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zentaria.baselib.AppUtils;
import com.zentaria.baselib.CLogUtil;
import com.zentaria.baselib.GlobalesAppUtil;
import com.zentaria.baselib.SPUtils;
import com.zentaria.baselib.utils.ZentariaThreadExecutor;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.baselib.utils.json.JsonUtils;
import com.zentaria.business.bean.MsgBean;
import com.zentaria.business.bean.ReceiveFileBean;
import com.zentaria.business.router.ARouterUtils;
import com.zentaria.business.router.FoxSchemeUtil;
import com.zentaria.business.utils.AvatarUtils;
import com.zentaria.common.utils.TextUtil;
import com.zentaria.common.utils.TimeUtil;
import com.zentaria.common.utils.algoithm.AESOperatorUtil;
import com.zentaria.common.utils.algoithm.RandomUtils;
import com.zentaria.common.utils.files.FileUtils;
import com.zentaria.http.ZentariaHttpClient;
import com.zentaria.http.bean.BaseResultBean;
import com.zentaria.http.bean.CharGroupBean;
import com.zentaria.http.bean.MembersBean;
import com.zentaria.http.interfaces.OnAppResultListener;
import com.zentaria.http.interfaces.OnFileProgressListener;
import com.zentaria.ipebg.meet.ZentariaApplication;
import com.zentaria.ipebg.meet.R;
import com.zentaria.ipebg.meet.db.ChatGroupEntity;
import com.zentaria.ipebg.meet.db.GroupEntity;
import com.zentaria.ipebg.meet.db.MsgEntity;
import com.zentaria.ipebg.meet.db.MsgSessionEntity;
import com.zentaria.ipebg.meet.db.UserEntity;
import com.zentaria.ipebg.meet.service.XmppService;
import com.ping.greendao.gen.ChatGroupEntityDao;
import com.ping.greendao.gen.GroupEntityDao;
import com.ping.greendao.gen.MsgEntityDao;
import com.ping.greendao.gen.MsgSessionEntityDao;
import com.ping.greendao.gen.UserEntityDao;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smackx.delay.packet.DelayInfo;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;

/**
 * 消息接受监听
 */
public class MsgPacketListener implements PacketListener {
    /**
     * Used for preference reads and the LocalBroadcastManager in most methods, though some paths
     * use AppUtils or GlobalesAppUtil contexts instead.
     */
    public Context context;
    public ChatGroupEntityDao chatGroupEntityDao;
    public MsgEntityDao msgEntityDao;
    public MsgSessionEntityDao msgSessionEntityDao;
    public UserEntityDao userEntityDao;
    public GroupEntityDao groupEntityDao;
    /**
     * Lowercased logged-in account name that scopes every query and row written here. It is read
     * once at construction, so it does not follow later changes to the stored preference.
     */
    public String username;

    /**
     * Needs the application's DaoSession to exist already, because all five DAOs are looked up
     * eagerly here rather than per call.
     */
    public MsgPacketListener(Context context) {
        this.context = context;
        chatGroupEntityDao = ZentariaApplication.getAppInstance().getDaoSession().getChatGroupEntityDao();
        msgEntityDao = ZentariaApplication.getAppInstance().getDaoSession().getMsgEntityDao();
        msgSessionEntityDao = ZentariaApplication.getAppInstance().getDaoSession().getMsgSessionEntityDao();
        userEntityDao = ZentariaApplication.getAppInstance().getDaoSession().getUserEntityDao();
        groupEntityDao = ZentariaApplication.getAppInstance().getDaoSession().getGroupEntityDao();
        username = PreferencesUtils.getStringPref(context, "username").toLowerCase();
    }

    @Override
    public void processPacket(Packet packet) {
        // Logs the full XML of every packet before dispatching on its class: RosterPacket, Message
        // or Presence, in that order.
        CLogUtil.log("MsgPacketListener", "msg===" + packet.toXML());
        // 如果是RosterPacket对象
        if (packet instanceof RosterPacket) {
            CLogUtil.log("MsgPacketListener", "=====RosterPacket=======");
            try {
                // The set check runs on the serialized XML string rather than on a parsed type
                // field, so any roster packet whose XML contains that text is ignored whole.
                String xml = packet.toXML().toString();
                // set 类型的 RosterPacket 不处理
                if (xml.contains("type=\"set\"")) {
                    xml.contains("subscription=\"remove\"");
                    return;
                }
                Collection<RosterPacket.Item> rosterItems = ((RosterPacket) packet).getRosterItems();
                CLogUtil.log("MsgPacketListener", "Collection<RosterPacket.Item>==" + rosterItems.size());
                // Each item is handled on its own; the catch below means one failing item does not
                // stop the rest of the roster from being stored.
                for (RosterPacket.Item packetitem : rosterItems) {
                    // 不是双向好友则跳过
                    if (packetitem.getItemType() != RosterPacket.ItemType.both) {
                        continue;
                    }
                    try {
                        // 将自己的好友添加到本地的数据库
                        // CheckConnectionListener.syncRoster stores the same friends meanwhile: each is checked and stored in one go
                        synchronized (UserEntityDao.class) {
                            // A fresh entity is built for every item and then written with
                            // insertOrReplace, so fields not set here are lost unless copied from
                            // the stored row further down.
                            UserEntity userEntity = new UserEntity();
                            //头像
                            userEntity.setHeadimgStr(packetitem.getUser());

                            CLogUtil.log("MsgPacketListener", "packetitem==" + packetitem.getUser());

                            // The roster JID is the lookup key for this friend, and later VCard
                            // and delete lookups match on it.
                            userEntity.setUserNO(packetitem.getUser());
                            String name = packetitem.getName();
                            // Falls back to the JID when the roster entry has no display name.
                            if (TextUtils.isEmpty(name)) {
                                userEntity.setUsername(packetitem.getUser());
                            } else {
                                userEntity.setUsername(name);
                            }
                            // Default group label from resources; the user keeps it when the item
                            // has no groups or when every listed group name is empty.
                            String userGroupName = AppUtils.getContext().getString(R.string.foxGroup);
                            // 没有分组
                            if (packetitem.getGroupNames().size() == 0) {
                                // Makes sure the default group exists for this account.
                                GroupEntity groupEntity = new GroupEntity();
                                groupEntity.setCurrentAccountId(username);
                                groupEntity.setGroupName(userGroupName);
                                //查看是否存在相同分组名的情况,不存在时才更新
                                List<GroupEntity> list = groupEntityDao.queryBuilder().
                                        where(GroupEntityDao.Properties.GroupName.eq(userGroupName))
                                        .where(GroupEntityDao.Properties.CurrentAccountId.eq(username)).list();
                                // Inserting only when no same-named group exists for this account
                                // stops repeated roster pushes from duplicating groups.
                                if (list.size() == 0) {
                                    groupEntityDao.insert(groupEntity);
                                }
                            } else {
                                // With several groups, userGroupName ends as the last non-empty
                                // name, so the friend is filed under that one group while each
                                // named group gets a row. Example: ["A","","B"] stores A, skips
                                // the empty entry because A already exists, stores B, and files
                                // the user under B.
                                for (String groupName : packetitem.getGroupNames()) {
                                    // 将分组存到本地
                                    GroupEntity groupEntity = new GroupEntity();
                                    groupEntity.setCurrentAccountId(username);
                                    // An empty group name reuses the previous name, or the default
                                    // label if it comes first.
                                    if (!TextUtils.isEmpty(groupName)) {
                                        userGroupName = groupName;
                                    }
                                    groupEntity.setGroupName(userGroupName);
                                    //查看是否存在相同分组名的情况,不存在时才更新
                                    List<GroupEntity> list = groupEntityDao.queryBuilder().
                                            where(GroupEntityDao.Properties.GroupName.eq(userGroupName))
                                            .where(GroupEntityDao.Properties.CurrentAccountId.eq(username)).list();
                                    if (list.size() == 0) {
                                        groupEntityDao.insert(groupEntity);
                                    }
                                }
                            }

                            userEntity.setGroupName(userGroupName);
                            userEntity.setCurrentAccountId(username);

                            // Looks up an existing row for this friend under the current account
                            // so a re-sync keeps its id and nickname.
                            String accountId = userEntity.getUserNO();
                            List<UserEntity> userEntities = userEntityDao.queryBuilder().
                                    where(UserEntityDao.Properties.CurrentAccountId.eq(username))
                                    .where(UserEntityDao.Properties.UserNO.eq(accountId)).list();
                            // A new friend gets a random token id; a known one keeps its stored id
                            // and the VCard nickname saved by loadVCard.
                            if (userEntities.size() == 0) {
                                userEntity.setUserId(RandomUtils.generateRandomToken());
                            } else {
                                UserEntity saveEntity = userEntities.get(0);
                                userEntity.setUserId(saveEntity.getUserId());
                                userEntity.setUserNick(saveEntity.getUserNick());
                            }
                            // Stays inside the lock so the lookup above and this write happen as
                            // one step for this friend.
                            userEntityDao.insertOrReplace(userEntity);
                        }
                        // Called after the lock is released with changeVcard false. The fetch runs
                        // later on the executor, so avatars may arrive after the single broadcast
                        // below has gone out.
                        loadVCard(packetitem.getUser(), false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                //发送广播 更新界面
                Intent intent = new Intent("com.android.qq.userchange");
                // Sent once per roster packet, even when no item was stored.
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
                CLogUtil.log("MsgPacketListener", "=====insert exception=======" + e.getLocalizedMessage());
            }
            // 如果是Message对象
        } else if (packet instanceof Message) {
            CLogUtil.log("MsgPacketListener", "=====Message=======");
            handleMessage((Message) packet);
            //好友状态改变
        } else if (packet instanceof Presence) {
            CLogUtil.log("MsgPacketListener", "=====Presence=======");
            //Presence：状态订阅属于状态包的
            String xml = packet.toXML().toString();
            //头像更改
            if (xml.contains("vcard-temp:x:update")) {
                // The sender of an avatar-change presence is reduced to the bare JID only when it
                // carries the "/Smack" resource; other resources pass the full JID to loadVCard.
                String from = ((Presence) packet).getFrom();
                if (from.contains("/Smack")) {
                    from = from.split("/")[0];
                }
                loadVCard(from, true);
            }
            //删除好友
            else {
                //对方取消订阅时删除好友
                Presence presence = (Presence) packet;
                // Only an unsubscribed presence deletes a friend; other presence types that are
                // not avatar updates are ignored.
                if (presence.getType() == Presence.Type.unsubscribed) {
                    deleteUser(presence.getFrom(), presence.getTo());
                }
            }
        }
    }

    /**
     * Returns at once and does the work on the executor. An empty accountId loads this account's
     * own VCard; otherwise it loads the named friend's card.
     */
    public final void loadVCard(final String accountId, final boolean changeVcard) {
        ZentariaThreadExecutor.getExecutor().execute(() -> {
            try {
                // Reads the shared connection from XmppService each time, so it uses whichever
                // connection is current when the task runs.
                XMPPConnection connection = XmppService.getInstance().connection;
                VCard vCard = new VCard();
                if (TextUtils.isEmpty(accountId)) { //加载本身的VCard信息
                    vCard.load(connection);
                } else {//加载好友VCard头像信息
                    vCard.load(connection, accountId);
                }
                // The nickname is stored only if a friend row already exists for this JID under
                // the current account; no row is created here.
                String nickName = vCard.getNickName();
                if (!TextUtils.isEmpty(nickName)) {
                    //更新数据库昵称用户信息
                    {
                        List<UserEntity> userEntities = userEntityDao.queryBuilder().
                                where(UserEntityDao.Properties.CurrentAccountId.eq(username))
                                .where(UserEntityDao.Properties.UserNO.eq(accountId)).list();
                        if (userEntities.size() > 0) {
                            UserEntity saveEntity = userEntities.get(0);
                            saveEntity.setUserNick(nickName);
                            userEntityDao.insertOrReplace(saveEntity);
                        }
                    }
                }
                // A missing avatar ends the task before any broadcast, so changeVcard then has no
                // effect.
                byte[] bytes = vCard.getAvatar();
                if (bytes == null) {
                    CLogUtil.log("MsgPacketListener", accountId + "==头像为空==");
                    return;
                }

                // Bytes that do not decode as an image give a null bitmap and nothing is saved.
                Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(bytes));
                if (bitmap != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // The avatar is re-encoded as JPEG at quality 80 and then Base64 text, which
                    // is the form handed to AvatarUtils.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                    String userIcon = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
                    //将头像保存到本地
                    AvatarUtils.getInstance().saveAvatar(accountId, userIcon);
                    //发送广播 更新界面
                    if (changeVcard) {
                        // Only avatar-change presences ask for a UI refresh here; roster sync
                        // relies on its own single broadcast.
                        Intent intent = new Intent("com.android.qq.userchange");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    // 处理消息
    public final void handleMessage(Message packetMsg) {
        // Runs in a fixed order: send the receipt, skip empty or marker bodies, work out direction
        // and sender, drop duplicates by message id, stamp a time, then save as a group or peer
        // message. The receipt goes first, so even messages dropped later are acknowledged.
        try {
            // 发送回执
            sendReceipt(packetMsg);
            //消息Body
            String msgBody = packetMsg.getBody();
            // Bodies that are null or empty carry nothing to store, such as receipts or chat
            // states.
            if (TextUtils.isEmpty(msgBody)) {
                return;
            }

            // Bodies with these texts are not stored and get no further handling.
            if (msgBody.contains("請至電腦端查看消息")) {//电脑端发的消息
                return;
            }
            if (msgBody.contains("#80#")) {
                return;
            }

            //刷新用户隐私协议
            if (msgBody.contains("#50#")) {
                // A privacy-agreement push clears the signed flag for this user and asks the UI to
                // show the dialog again, without storing the message.
                CLogUtil.log("MsgPacketListener", "用戶協議消息：" + msgBody);
                // This local name shadows the field and is uppercased, so the flag key differs
                // from the lowercase account id. Example: "alice" gives "SIGNED_PROTOCOL_ALICE".
                String username = PreferencesUtils.getStringPref(AppUtils.getContext(), "username").toUpperCase();
                PreferencesUtils.putBooleanPref(context, "SIGNED_PROTOCOL_" + username, false);
                Intent intent = new Intent("com.android.qq.showprivacydialog");
                LocalBroadcastManager.getInstance(GlobalesAppUtil.appContext).sendBroadcast(intent);
                return;
            }
            //离线文件通知
            if (msgBody.startsWith("#51#")) {
                return;
            }
            //撤回消息广播
            if (msgBody.contains("#40#")) {
                // Recalls are checked after the privacy marker, so a body with both markers is
                // treated as a privacy push.
                handleRecallMsg(packetMsg);
                return;
            }
            // isComing 0 means received from someone else; 1 marks a message sent by this same
            // account from another client.
            boolean ifgroup = false;
            String accountId = null;
            String from = packetMsg.getFrom();
            int isComing = 0; // 收到的消息
            // Senders whose JID contains "admin@" are never marked as this account's own.
            if (!from.contains("admin@")) {
                String[] split = from.split("/");
                String myselfUsername = PreferencesUtils.getStringPref(context, "username").toLowerCase();
                // A containment test, not equality: resource "li" on "bob@host/li" also matches
                // account "alice" and marks the message as own.
                if (split.length > 1 && myselfUsername.contains(split[1])) {
                    //自己发出的消息标识
                    isComing = 1;
                }
            }
            String roomId = "";
            String messageFrom = "";
            String to = "";
            // 判断是否为群组消息
            if (from.contains("@conference")) {
                // The two client suffixes are removed before splitting. If no occupant part is
                // left, split[1] throws and the outer catch drops the message.
                from = from.replace("/Smack", "");
                from = from.replace("/juhui", "");
                String[] split = from.split("/");
                messageFrom = split[0];
                accountId = split[1];
                to = packetMsg.getTo().replace("/Smack", "");
                to = to.replace("/juhui", "");
                roomId = messageFrom.split("@conference")[0];
                ifgroup = true;
            } else {
                // Peer messages keep the full sender JID minus these two suffixes, and that value
                // is the session key in saveMsgSession.
                from = packetMsg.getFrom().replace("/Smack", "");
                from = from.replace("/juhui", "");
                messageFrom = from;
                to = packetMsg.getTo().replace("/Smack", "");
                to = to.replace("/juhui", "");
            }
            CLogUtil.log("MsgPacketListener", "收到消息 " + packetMsg.getFrom()
                    + " msgBody= " + msgBody
                    + " from= " + messageFrom
                    + " to= " + to
                    + " ifgroup= " + ifgroup);

            // This marker is removed from the stored text and also forces the message to count as
            // own.
            if (msgBody.contains("#666#")) {
                msgBody = msgBody.replace("#666#", "");
                isComing = 1;
            }
            // The original body is replaced with fixed text, so its payload is not kept.
            if (msgBody.contains("#32#")) {
                msgBody = "文件已接收";
            }
//----------------------------------------消息分类区---------------------------------------------
            String msgType = "msg_type_text";// 消息类型
            // Messages from the two system sender addresses are stored as system messages; a
            // "#000#" body from them only triggers the allow-list broadcast and is not stored.
            if (messageFrom.equals("admin@openfire.main.server")
                    || messageFrom.equals("openfire.main.server")) { // 判断消息类型，是不是系统消息
                msgType = "msg_type_system";
                if (msgBody.startsWith("#000#")) {
                    //白名单修改广播
                    Intent intent = new Intent("com.android.qq.changeallows");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    return;
                }
            }
            // Anything after a "/" in the packet id is dropped. A null id makes contains throw
            // inside this try, leaving messageId null for the fallback below.
            String messageId = packetMsg.getPacketID();
            try {
                if (messageId.contains("/")) {
                    messageId = messageId.split("/")[0];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A missing id or the literal text "null" is replaced by RandomUtils.hashWithTimestamp
            // of the body, so such messages still get an id to deduplicate on.
            if (TextUtils.isEmpty(messageId) || "null".equals(messageId)) {
                messageId = RandomUtils.hashWithTimestamp(msgBody);
            }
            //去重操作
            boolean importMsg = false;
            // Deduplicates on the pair of account and message id, so a message delivered twice is
            // stored only once.
            List<MsgEntity> msgEntities = msgEntityDao.queryBuilder().where(MsgEntityDao.Properties.
                    CurrentAccountId.eq(username), MsgEntityDao.Properties.MsgId.eq(messageId)).list();

            if (msgEntities.size() > 0) {//重复消息
                importMsg = true;
            }

            if (importMsg) {
                return;
            }

            // The entity is filled here but not inserted; saveMsgSession does the insert, either
            // now or after a file download.
            MsgEntity msgEntity = new MsgEntity();
            msgEntity.setMsgId(messageId);
            CLogUtil.log("MsgPacketListener", messageId + "=====msgEntity====" + msgEntity.getMsgId());
            msgEntity.setToUser(to); // 消息接收
            msgEntity.setIsComing(isComing);
            msgEntity.setIsReaded("0"); // 是否读过(0-未读，1-已读)

            msgEntity.setCurrentAccountId(username); // 当前登录账户

            msgEntity.setFromUser(messageFrom); // 消息发送
            msgEntity.setType(msgType);
            msgEntity.setContent(msgBody);

            // Time is chosen in order: the delay stamp in milliseconds, then the "serverTime"
            // value of the "exts" extension, then the local clock.
            String time = "";
            DelayInfo delay = (DelayInfo) packetMsg.getExtension("urn:xmpp:delay");
            if (delay == null) {
                DefaultPacketExtension exts = (DefaultPacketExtension) packetMsg.getExtension("exts");
                if (exts == null) {
                    time = System.currentTimeMillis() + "";
                } else {
                    // This may yield null or empty, which the check below replaces with the
                    // formatted current time.
                    time = exts.getValue("serverTime");
                }
            } else {
                time = delay.getStamp().getTime() + "";
            }

            CLogUtil.log("MsgPacketListener", "=============serverTime==============" + time);
            String formatCurrentTime = "";
            if (TextUtils.isEmpty(time)) {
                formatCurrentTime = TimeUtil.formatCurrentTime("yyyy-MM-dd HH:mm:ss:SSS");
            } else {
                // Stores the server-minus-local clock offset. Example: server 1000500 and local
                // 1000000 store 500. A non-numeric time throws here and the outer catch drops the
                // message.
                PreferencesUtils.putLongPref(AppUtils.getContext(), "serverDateAsync", Long.parseLong(time) - System.currentTimeMillis());
                // This pattern must stay identical to the one isNewerThanAll parses, or session
                // ordering fails for every message.
                formatCurrentTime = TimeUtil.formatMillis("yyyy-MM-dd HH:mm:ss:SSS", time);
            }

            msgEntity.setDate(formatCurrentTime);

//-------------------------------------------------------------------------------------------
            msgEntity.setBak6(accountId);
            // Bak6 holds the group occupant part, or null for peer messages; saveGroupInfo matches
            // member JIDs against it.
            if (ifgroup) {
                String finalRoomId = roomId;
                String finalMsgBody = msgBody;
                // Both body arguments carry the same text.
                saveGroupInfo(msgEntity, finalRoomId, msgBody, finalMsgBody, messageFrom);
            } else {//p2p消息
                CLogUtil.log("MsgPacketListener", "====P2p消息==时间=" + time);
                // Peer file messages are gated by two preferences; a message that fails either
                // gate is dropped entirely, not stored as text.
                if (msgBody.contains("#11#")
                        || msgBody.contains("#01#")
                        || msgBody.contains("#30#")) {
                    //检查是否允许自动接收文件
                    String fileReceiveAllow = SPUtils.getInstance(context).getString("PHONE_FILERECEIVEALLOW", "");
                    CLogUtil.log("MsgPacketListener", "fileReceiveAllow==" + fileReceiveAllow);
                    // The global switch counts as on only when its stored text contains "true".
                    if (!fileReceiveAllow.contains("true")) return;

                    String fileAllowUsers = SPUtils.getInstance(context).getString("PHONE_FILEALLOWUSERS", "");
                    // Sender account is the part before "@", uppercased. Example: "bob@host" gives
                    // "BOB". A sender without "@" makes substring throw, and the message is
                    // dropped.
                    String useracount = from.substring(0, from.indexOf("@")).toUpperCase();
                    boolean allowsUsers = false;
                    try {
                        // The allow list is comma-separated; an entry counts when
                        // TextUtil.containsName matches the sender and the same entry contains
                        // "true".
                        String[] arr = fileAllowUsers.split(",");
                        for (String str : arr) {
                            if (TextUtil.containsName(str, useracount) && str.contains("true")) {
                                allowsUsers = true;
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    CLogUtil.log("MsgPacketListener", "allowsUsers==" + allowsUsers);
                    if (!allowsUsers) return;

                    // Set before classification so saveMsgSession takes its file branch unless
                    // voice overrides it below.
                    msgEntity.setType("msg_type_file");
                    // Removes the marker and then every "#" before JSON parsing, so any "#" inside
                    // the JSON payload is removed too.
                    String body = msgBody.replace("#30#", "").replace("#", "");
                    //用于判断是单图、视频、文件
                    String content = "";
                    ReceiveFileBean receiveFileBean = JsonUtils.fromJson2(body, ReceiveFileBean.class);
                    if (receiveFileBean.getComment() != null) {
                        String comment = receiveFileBean.getComment();
                        // Braces are stripped and the text split on commas; the last piece
                        // mentioning fileType wins, and its value keeps its quotes. Example:
                        // {"fileType":"image","x":1} yields "\"image\"", which the contains checks
                        // below still match.
                        String finalStr = comment.replace("{", "").replace("}", "");
                        String[] split = finalStr.split(",");
                        for (String temp : split) {
                            if (temp.contains("fileType")) {
                                content = temp.replace("fileType:", "").replace("\"fileType\":", "");
                            }
                        }
                    }
                    //判断是否是图片
                    if (content.contains("image") ||
                            (receiveFileBean.getFileName() != null &&
                                    FileUtils.isImageFile(receiveFileBean.getFileName()))) {
                        // An image is recognised by the comment type or, failing that, by the file
                        // name's extension.
                        downloadReceivedFile(msgEntity, "image", roomId);
                    } else if (content.contains("video")) {//判断视频文件
                        // For video, Bak1 takes the transfer upload id before download;
                        // saveMsgSession later writes the local thumbnail path to Bak2 instead.
                        msgEntity.setBak1(receiveFileBean.getTransferUploadId());
                        downloadReceivedFile(msgEntity, "video", roomId);
                    } else if (content.contains("voice")) {//判断是否是语音
                        // Voice switches the type so saveMsgSession stores it under its voice
                        // branch.
                        msgEntity.setType("msg_type_voice");
                        downloadReceivedFile(msgEntity, "voice", roomId);
                    } else {
                        downloadReceivedFile(msgEntity, "other", roomId);
                    }
                } else {
                    // Peer messages without file markers are saved at once with no attachment and
                    // no room id.
                    saveMsgSession(null, msgEntity, null, roomId);
                }
            }
        } catch (Exception e) {
            // Any failure after the receipt, such as a parse or split error, drops the message and
            // is only printed.
            e.printStackTrace();
        }
    }

    //点对点删除好友
    public final void deleteUser(String from, String to) {
        // Looks the friend up by the presence sender exactly as given, resource included; the to
        // value is only logged.
        CLogUtil.log("delUser", from + "=====" + to);
        List<UserEntity> userEntities = userEntityDao.
                queryBuilder().where(UserEntityDao.Properties.CurrentAccountId.eq(username)).
                where(UserEntityDao.Properties.UserNO.eq(from)).list();
        if (userEntities.size() > 0) {
            UserEntity deleEntity = userEntities.get(0);
            userEntityDao.delete(deleEntity);
            //发送广播 更新界面
            Intent intent = new Intent("com.android.qq.userchange");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    // 发送回执
    public final void sendReceipt(Message packetMsg) {
        // Send errors are printed and swallowed, so a failed receipt never stops handleMessage.
        try {
            ChatManager chatMgr = ChatManager.getInstanceFor(XmppService.getInstance().connection);
            // Normal-type messages are included in chat handling before the chat with the sender
            // is created.
            chatMgr.setNormalIncluded(true);
            Chat chat = chatMgr.createChat(packetMsg.getFrom(), null);
            // 发送回执
            Message response = new Message();
            // The receipt is a normal-type message back to the full sender JID.
            response.setTo(packetMsg.getFrom());
            response.setType(Message.Type.normal);
            // 设置消息回执扩展
            DefaultPacketExtension extension = new DefaultPacketExtension("received",
                    "urn:xmpp:receipts");
            // The echoed id is the incoming packet id with the literal "Smack" appended.
            extension.setValue("id", packetMsg.getPacketID() + "Smack");
            response.addExtension(extension);
            XmppService.getInstance().connection.sendPacket(response);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //撤回消息
    public final void handleRecallMsg(Message packetMsg) {
        // An empty body does nothing: no request and no broadcast.
        String msgBody = packetMsg.getBody();
        if (!TextUtils.isEmpty(msgBody)) {
            // Strips both markers and newlines, then keeps the part before "/". Example:
            // "#40#abc123/x\n" becomes "abc123".
            String finalMessageId = msgBody.replace("#40#", "").replace("#666#", "").replace("\n", "");
            CLogUtil.log("RecallMsg", packetMsg.getBody() + "=====" + finalMessageId);
            String messageId = finalMessageId.split("/")[0];
            CLogUtil.log("RecallMsg", "==finalMessageId===" + finalMessageId);
            // The recall is applied through the router action on the executor; both UI broadcasts
            // go out only from its callback.
            ZentariaThreadExecutor.getExecutor().execute(() -> {
                MsgBean param = new MsgBean();
                param.setMsgId(messageId);
                String action = "UpdateChatAction";
                ARouterUtils.requestData(action, param, msg -> {
                    //发送撤回消息广播
                    Intent i = new Intent("com.android.qq.recallMsg");
                    i.putExtra("messageId", messageId);
                    LocalBroadcastManager.getInstance(AppUtils.getContext()).sendBroadcast(i);
                    //发消息操作广播
                    Intent intent = new Intent("com.android.qq.msgoper");
                    LocalBroadcastManager.getInstance(AppUtils.getContext()).sendBroadcast(intent);
                    CLogUtil.log("RecallMsg", "===更新UI==" + messageId);
                });
            });
        }
    }

    /**
     * Classifies group file messages the same way as peer ones but without the allow-list gates.
     * It then always asks the server for group info to fill the sender nickname and the local
     * group row, even while a file download is still running.
     */
    public final void saveGroupInfo(MsgEntity msgEntity, String finalRoomId, String finalMsgBody, String msgBody, String finalMessageFrom) {
        CLogUtil.log("MsgPacketListener", "====saveGroupInfo===");
        // The marker checks run on the msgBody parameter and parsing on finalMsgBody; the only
        // caller passes the same text for both.
        if (msgBody.contains("#11#")
                || msgBody.contains("#01#")
                || msgBody.contains("#30#")) {
            msgEntity.setType("msg_type_file");
            // Same marker and "#" stripping as the peer path before JSON parsing.
            String body = finalMsgBody.replace("#30#", "").replace("#", "");
            String content = "";
            //用于判断单图、视频、文件
            ReceiveFileBean receiveFileBean = JsonUtils.fromJson2(body, ReceiveFileBean.class);
            // Same comment parsing as in handleMessage: the last fileType piece wins, with quotes
            // kept.
            if (receiveFileBean.getComment() != null) {
                String comment = receiveFileBean.getComment();
                String finalStr = comment.replace("{", "").replace("}", "");
                String[] split = finalStr.split(",");
                for (String temp : split) {
                    if (temp.contains("fileType")) {
                        content = temp.replace("fileType:", "").replace("\"fileType\":", "");
                    }
                }
            }

            //判断是否是图片
            if (content.contains("image") ||
                    (receiveFileBean.getFileName() != null &&
                            FileUtils.isImageFile(receiveFileBean.getFileName()))) {
                // Group files go through the same download path, with the room id passed on for
                // the session row.
                downloadReceivedFile(msgEntity, "image", finalRoomId);
            } else if (content.contains("video")) {//判断视频文件
                msgEntity.setBak1(receiveFileBean.getTransferUploadId());
                downloadReceivedFile(msgEntity, "video", finalRoomId);
            } else if (content.contains("voice")) {//判断是否是语音
                msgEntity.setType("msg_type_voice");
                downloadReceivedFile(msgEntity, "voice", finalRoomId);
            } else {
                downloadReceivedFile(msgEntity, "other", finalRoomId);
            }
        } else {
            // Non-file group messages are saved at once, before the group-info request is made.
            saveMsgSession(null, msgEntity, null, finalRoomId);
        }

        //查询群信息并保存
        ZentariaHttpClient.getInstance().getAppClient().requestGroupInfo("getGroupInfo", null, null,
                finalRoomId, null, new OnAppResultListener<BaseResultBean<CharGroupBean>>() {
            @Override
            public void onSuccess(BaseResultBean<CharGroupBean> msg) {
                // Only a result string equal to "true" is handled; errors and other results leave
                // the message as saved.
                if (msg.getResult().equals("true")) {
                    CharGroupBean msg1 = msg.getMsg();
                    if (msg1 == null) return;
                    List<MembersBean> members = msg.getMsg().getMembers();
                    // Scans every member; one whose JID contains the occupant part from Bak6 gives
                    // its nickname to Bak4.
                    for (int i = 0; i < members.size(); i++) {
                        if (msg.getMsg().getMembers().get(i).getJid() != null &&
                                msg.getMsg().getMembers().get(i).getJid().contains(msgEntity.getBak6())) {
                            msgEntity.setBak4(msg.getMsg().getMembers().get(i).getNickName());
                            // Updates only when the entity already has a database key. A file
                            // message whose download has not finished keeps Bak4 in memory, so it
                            // is stored only if the later insert happens after this callback.
                            if (msgEntityDao.getKey(msgEntity) != null) {
                                msgEntityDao.update(msgEntity);
                            }
                        }

                        // This group row is rebuilt and written once for each member, with the
                        // same values each time; an empty member list writes no group row.
                        ChatGroupEntity groupEntity = new ChatGroupEntity();
                        groupEntity.setRoomId(finalRoomId);
                        groupEntity.setName(msg.getMsg().getNaturalName());
                        groupEntity.setOwner(username);//所属
                        chatGroupEntityDao.insertOrReplaceInTx(groupEntity);

                    }
                    //发消息操作广播
                    sendMsgOperBroadcast();
                }
            }

            // Request failures are ignored; the message stays stored without the member nickname.
            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * 保存消息会话
     */
    public final void saveMsgSession(String filePath, MsgEntity msgEntity, String attachment, String room) {
        // Builds one summary row per conversation from the message and picks a branch by type.
        // Most branches insert the message row too, then replace older summary rows for the same
        // sender only if this message is newer than all of them.
        MsgSessionEntity msgSessionEntity = new MsgSessionEntity();
        msgSessionEntity.setCurrentAccountId(username); // 当前登录用户
        msgSessionEntity.setFromUser(msgEntity.getFromUser()); // 好友
        msgSessionEntity.setTime(msgEntity.getDate()); // 时间
        msgSessionEntity.setType(msgEntity.getType());
        msgSessionEntity.setContent(msgEntity.getContent());
        msgSessionEntity.setRoomId(room);
        // The summary row takes the message id as its own id.
        String msgId = msgEntity.getMsgId();
        CLogUtil.log("setMsgId", "=====msgSessionEntity====" + msgId);
        msgSessionEntity.setId(msgId);
        //添加好友
        if (msgSessionEntity.getType().equals("msg_type_add_friend")) {
            // Friend-request types store only a summary with fixed tip text; no message row is
            // written.
            msgSessionEntity.setContent(AppUtils.getContext().getString(R.string.add_friend_tip));
            msgSessionEntityDao.insert(msgSessionEntity);
        }
        //不是添加好友类型的消息
        else if (msgSessionEntity.getType().equals("msg_type_system")) {//系统消息 分类处理
            // System messages store the message row first, then group their summaries by the
            // source name in the title.
            msgEntityDao.insert(msgEntity);

            //系统消息按标题中的来源名分类
            String content = msgSessionEntity.getContent();
            CLogUtil.log("ddddasad", "=====msgSessionEntity====" + content);
            if (content.contains("#41#")) {
                content = content.replace("#41#", "");
                // With this marker, the text used for the category is the title FoxSchemeUtil
                // extracts from the content.
                String titleStr = FoxSchemeUtil.getInstance().getTitle(content);
                content = titleStr;
            }
            // The category is the text between the first character and "】". Example: "【HR】Notice"
            // gives "HR". Without "】" the default resource label is used.
            int symbolIndex = content.indexOf("】");
            String fromName = AppUtils.getContext().getString(R.string.systemDefaultMsgType);
            if (symbolIndex != -1) {
                fromName = content.substring(1, symbolIndex);
            }
            CLogUtil.log("ddddasad", "=====msgSessionEntity===fromName=" + fromName);

            List<MsgSessionEntity> list;
            //带有【来源】标题的系统消息
            if (symbolIndex != -1) {
                // Titled messages replace earlier summaries from the same sender whose content
                // contains the same source name.
                list = msgSessionEntityDao.queryBuilder().where(MsgSessionEntityDao.Properties.FromUser.eq(msgSessionEntity.getFromUser()),
                        MsgSessionEntityDao.Properties.CurrentAccountId.eq(username),
                        MsgSessionEntityDao.Properties.Content.like("%" + fromName + "%")).list();
            } else {
                // Untitled system messages share one summary per sender: the raw query picks rows
                // whose content has no "】".
                list = msgSessionEntityDao.queryRaw(" where FROM_USER=? and CURRENT_ACCOUNT_ID=?" + " and CONTENT not like '%】%'",
                        msgSessionEntity.getFromUser(), username);
            }

            if (list != null && list.size() > 0) {
                // An older or equal-time message leaves the existing summary untouched, though its
                // message row is already stored.
                if (isNewerThanAll(list, msgEntity)) {
                    // Deleting all matches before inserting leaves a single summary row for this
                    // sender and category.
                    msgSessionEntityDao.deleteInTx(list);
                    //静音操作
                    if (isMuted(msgSessionEntity)) {
                        msgSessionEntity.setNotReadCount("0");
                    } else {
                        if (list.get(0).getNotReadCount() != null && !list.get(0).getNotReadCount().equals("")) {
                            // The unread count comes from the first matched row plus one. Example:
                            // "3" becomes "4". Muted senders get "0", which resets the count.
                            msgSessionEntity.setNotReadCount((Integer.parseInt(list.get(0).getNotReadCount()) + 1) + "");
                        } else {
                            msgSessionEntity.setNotReadCount("1");
                        }
                    }
                    msgSessionEntityDao.insert(msgSessionEntity);
                }
            } else {
                //静音操作
                if (isMuted(msgSessionEntity)) {
                    msgSessionEntity.setNotReadCount("0");
                } else {
                    msgSessionEntity.setNotReadCount("1");
                }
                // The first summary for this sender and category starts at one unread, or zero
                // when muted.
                msgSessionEntityDao.insert(msgSessionEntity);
            }
        }
        //从后台接收添加成功消息
        else if (msgSessionEntity.getType().equals("msg_type_add_friend_success")) {
            msgSessionEntity.setContent(AppUtils.getContext().getString(R.string.add_friend_tip));
            msgSessionEntityDao.insert(msgSessionEntity);
        }
        // 文本消息、普通消息
        else if (msgSessionEntity.getType().equals("msg_type_text")) {
            // Text summaries are keyed by sender alone, so group messages share one row per room
            // JID.
            msgEntityDao.insert(msgEntity);
            // Same replace-if-newer and unread rules as the system branch, without category
            // grouping.
            List<MsgSessionEntity> list = msgSessionEntityDao.queryBuilder().where(MsgSessionEntityDao.Properties.FromUser.eq(msgSessionEntity.getFromUser()),
                    MsgSessionEntityDao.Properties.CurrentAccountId.eq(username)).list();
            if (list != null && list.size() > 0) {
                if (isNewerThanAll(list, msgEntity)) {
                    msgSessionEntityDao.deleteInTx(list);
                    //静音操作
                    if (isMuted(msgSessionEntity)) {
                        msgSessionEntity.setNotReadCount("0");
                    } else {
                        if (list.get(0).getNotReadCount() != null && !list.get(0).getNotReadCount().equals("")) {
                            msgSessionEntity.setNotReadCount((Integer.parseInt(list.get(0).getNotReadCount()) + 1) + "");
                        } else {
                            msgSessionEntity.setNotReadCount("1");
                        }
                    }
                    msgSessionEntityDao.insert(msgSessionEntity);
                }
            } else {
                //静音操作
                if (isMuted(msgSessionEntity)) {
                    msgSessionEntity.setNotReadCount("0");
                } else {
                    msgSessionEntity.setNotReadCount("1");
                }
                msgSessionEntityDao.insert(msgSessionEntity);
            }
        }
        // 文件
        else if (msgSessionEntity.getType().equals("msg_type_file")) {
            // The summary shows a type label instead of the JSON payload; the local path goes to
            // Bak1, except for video where it goes to Bak2.
            if (attachment != null && attachment.equals("image")) {
                msgSessionEntity.setContent("[圖片]");
                msgEntity.setBak1(filePath);
            } else if (attachment.equals("video")) {
                msgSessionEntity.setContent("[視頻]");
                // An empty or null path leaves Bak2 unset, keeping only the upload id set earlier
                // in Bak1.
                if (filePath != null && !filePath.equals(""))
                    msgEntity.setBak2(filePath);
            } else {
                msgSessionEntity.setContent("[文件]");
                msgEntity.setBak1(filePath);
            }
            try {
                // A failing insert is printed and the summary is still updated below.
                msgEntityDao.insert(msgEntity);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Same replace-if-newer and unread rules as text messages.
            List<MsgSessionEntity> list = msgSessionEntityDao.queryBuilder().where(MsgSessionEntityDao.Properties.FromUser.eq(
                    msgSessionEntity.getFromUser()), MsgSessionEntityDao.Properties.CurrentAccountId.eq(username)).list();
            if (list != null && list.size() > 0) {
                if (isNewerThanAll(list, msgEntity)) {
                    msgSessionEntityDao.deleteInTx(list);
                    //静音操作
                    if (isMuted(msgSessionEntity)) {
                        msgSessionEntity.setNotReadCount("0");
                    } else {
                        if (list.get(0).getNotReadCount() != null && !list.get(0).getNotReadCount().equals("")) {
                            msgSessionEntity.setNotReadCount((Integer.parseInt(list.get(0).getNotReadCount()) + 1) + "");
                        } else {
                            msgSessionEntity.setNotReadCount("1");
                        }
                    }
                    msgSessionEntityDao.insert(msgSessionEntity);
                }
            } else {
                //静音操作
                if (isMuted(msgSessionEntity)) {
                    msgSessionEntity.setNotReadCount("0");
                } else {
                    msgSessionEntity.setNotReadCount("1");
                }
                msgSessionEntityDao.insert(msgSessionEntity);
            }
        }
        // 语音
        else if (msgSessionEntity.getType().equals("msg_type_voice")) {
            // The path is stored only when the download produced one.
            if (filePath != null && !filePath.equals("")) {
                msgEntity.setBak1(filePath);
            }
            // The summary shows a voice label instead of the payload.
            msgSessionEntity.setContent("[語音]");
            msgEntityDao.insert(msgEntity);

            List<MsgSessionEntity> list = msgSessionEntityDao.queryBuilder().where(MsgSessionEntityDao.Properties.FromUser.eq(msgSessionEntity.getFromUser()),
                    MsgSessionEntityDao.Properties.CurrentAccountId.eq(username)).list();
            if (list != null && list.size() > 0) {
                if (isNewerThanAll(list, msgEntity)) {
                    msgSessionEntityDao.deleteInTx(list);
                    //静音操作
                    if (isMuted(msgSessionEntity)) {
                        msgSessionEntity.setNotReadCount("0");
                    } else {
                        if (list.get(0).getNotReadCount() != null && !list.get(0).getNotReadCount().equals("")) {
                            msgSessionEntity.setNotReadCount((Integer.parseInt(list.get(0).getNotReadCount()) + 1) + "");
                        } else {
                            msgSessionEntity.setNotReadCount("1");
                        }
                    }
                    msgSessionEntityDao.insert(msgSessionEntity);
                }
            } else {
                //静音操作
                if (isMuted(msgSessionEntity)) {
                    msgSessionEntity.setNotReadCount("0");
                } else {
                    msgSessionEntity.setNotReadCount("1");
                }
                msgSessionEntityDao.insert(msgSessionEntity);
            }
        }
        // 地址
        else if (msgSessionEntity.getType().equals("msg_type_location")) {
            // Location messages replace every earlier summary from this sender, newer or not, and
            // set no unread count.
            msgEntityDao.insert(msgEntity);
            msgSessionEntity.setContent("[位置]");
            List<MsgSessionEntity> list = msgSessionEntityDao.queryBuilder().where(MsgSessionEntityDao.Properties.FromUser.eq(msgSessionEntity.getFromUser()),
                    MsgSessionEntityDao.Properties.CurrentAccountId.eq(username)).list();
            if (list != null && list.size() > 0) {
                msgSessionEntityDao.deleteInTx(list);
            }
            msgSessionEntityDao.insert(msgSessionEntity);
        }
        // Runs after every branch, including a type that matches none of them.
        sendMsgOperBroadcast();
    }


    //判断是否消息静音操作
    public final boolean isMuted(MsgSessionEntity msgSessionEntity) {
        String currentAccountId = msgSessionEntity.getCurrentAccountId();
        // The mute list is stored per account under the "isMuteMsg:" key; a missing or empty list
        // means nothing is muted.
        String muteObject = PreferencesUtils.getStringPref(context, "isMuteMsg:" + currentAccountId);
        if (TextUtil.isEmpty(muteObject)) {
            return false;
        }
        // Matches the summary's sender against the stored list with TextUtil.hasEntry.
        return TextUtil.hasEntry(muteObject, msgSessionEntity.getFromUser());
    }

    //判断是否晚于所有消息
    public final boolean isNewerThanAll(List<MsgSessionEntity> msgSessionEntities, MsgEntity msgEntity) {
        // Returns true only if the message time is strictly later than every summary time. Equal
        // times return false, and so does any parse failure, so unparseable times never replace a
        // summary.
        try {
            String dataTime = msgEntity.getDate();
            // A new formatter per call, since SimpleDateFormat is not thread-safe and this runs on
            // both the listener thread and executor threads.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.getDefault());
            Date nowTime = dateFormat.parse(dataTime);
            long NowMilliseconds = nowTime.getTime();
            for (MsgSessionEntity temp : msgSessionEntities) {
                Date currentTime = dateFormat.parse(temp.getTime());
                long CurrentMilliseconds = currentTime.getTime();
                // Example: new 12:00:00:500 against an existing 12:00:00:500 returns false here.
                if (CurrentMilliseconds >= NowMilliseconds) return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // An empty list also returns true, though callers check for emptiness first.
        return true;
    }

    /**
     * 发消息变化广播
     */
    public final void sendMsgOperBroadcast() {
        CLogUtil.log("MsgPacketListener", "==========sendBroadcast==========");
        // Uses the global application context rather than the stored field.
        Intent intent = new Intent("com.android.qq.msgoper");
        LocalBroadcastManager.getInstance(GlobalesAppUtil.appContext).sendBroadcast(intent);
    }

    //消息下載
    public final void downloadReceivedFile(MsgEntity msgEntity, String attach, String roomId) {
        // Parses the message payload again from the stored content, stripping the marker and every
        // "#" as the callers did.
        String content = msgEntity.getContent();
        //去掉不必要的文字
        String downloadStr = content.replace("#30#", "").replace("#", "");
        ReceiveFileBean receiveFileBean = JsonUtils.fromJson2(downloadStr, ReceiveFileBean.class);
        // The transfer upload id identifies the download, unless a video thumbnail replaces it
        // below.
        String verifyContent = receiveFileBean.getTransferUploadId();
        //生成文件名
        String generatePart = receiveFileBean.getFileNameGenerated();
        String originalName = receiveFileBean.getFileName();
        int dotIndex = originalName.lastIndexOf('.');
        // Saves under the generated name plus the original extension. Example: generated "k9x"
        // with original "a.b.pdf" gives "k9x.pdf"; an original name with no dot gives "k9x".
        String fileName = dotIndex >= 0 ? generatePart + "." + originalName.substring(dotIndex + 1) : generatePart;
        if (attach != null) {
            // For video only the thumbnail is fetched: its upload id becomes both the download id
            // and the file name, with ".png" added.
            if (attach.contains("video")) {
                String comment = receiveFileBean.getComment();
                String finalStr = comment.replace("{", "").replace("}", "");
                String[] vSplit = finalStr.split(",");
                for (String temp : vSplit) {
                    if (temp.contains("videoThumbnailUploadId")) {
                        //生成视频缩略图文件名
                        verifyContent = temp.replace("videoThumbnailUploadId:", "").replace("\"videoThumbnailUploadId\":", "").replace("\"", "");
                        fileName = verifyContent + ".png";
                    }
                }
            }
        }
        // A name with path separators, a NUL or a dot entry is not fetched; the message is still
        // saved, just without a local file.
        if (!isPlainFileName(fileName)) {
            CLogUtil.log("MsgPacketListener", "onDownLoadFail===invalid file name");
            saveMsgSession(null, msgEntity, attach, roomId);
            return;
        }
        String finalFileName = fileName;
        // Downloads into the cache directory first; the file is only kept after it is encrypted
        // into the juhui directory.
        ZentariaHttpClient.getInstance().getDownloadUtil().downloadFile("fileTransfer/acceptFileFromFriend",
                verifyContent, receiveFileBean.getToUserName(), receiveFileBean.getFromUserName(),
                receiveFileBean.getWhichClient(), FileUtils.cachePath,
                fileName, new OnFileProgressListener<File>() {
                    @Override
                    public void onSuccess(File file) {
                        CLogUtil.log("MsgPacketListener", "onDownLoadSuccess===" + file.getAbsoluteFile().toString());
                        // If the downloaded file is missing, the message is saved without a path.
                        if (file.exists()) {
                            // Encryption and saving move to the executor so the download callback
                            // returns quickly.
                            ZentariaThreadExecutor.getExecutor().execute(() -> {
                                try {
                                    File saveFile = new File(FileUtils.juhuiPath + finalFileName);
                                    // Encrypts into the juhui directory under the same name and
                                    // then removes the cache copy.
                                    AESOperatorUtil.getInstance().encryptFile(file, saveFile);
                                    //删除缓存文件
                                    file.delete();
                                    // The stored path is the encrypted file's path with the
                                    // literal suffix "_IMAGEPrefix" appended, for every attachment
                                    // type.
                                    saveMsgSession(FileUtils.juhuiPath + finalFileName + "_IMAGEPrefix", msgEntity, attach, roomId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // An encryption failure still saves the message, just without
                                    // a path.
                                    saveMsgSession(null, msgEntity, attach, roomId);
                                }
                            });
                        } else {
                            saveMsgSession(null, msgEntity, attach, roomId);
                        }
                    }

                    @Override
                    public void onProgress(int progress) {
                        CLogUtil.log("MsgPacketListener", "onProgress===" + progress);
                    }

                    @Override
                    public void onError(Throwable e) {
                        CLogUtil.log("MsgPacketListener", "onDownLoadFail===" + e.getLocalizedMessage());
                        // Download failures save the message without a path, so it still shows up
                        // in the conversation.
                        saveMsgSession(null, msgEntity, attach, roomId);
                    }
                });
    }

    //文件名不得包含目录部分
    private static boolean isPlainFileName(String name) {
        // Accepts only a non-empty single name: no "/", "\" or NUL, and not "." or "..", so the
        // name cannot point outside the target directory.
        return name != null && !name.isEmpty()
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0
                && !name.equals(".") && !name.equals("..");
    }
}
