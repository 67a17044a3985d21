/*
 * Turns an outgoing chat bean into stored records. handleMsg saves a message row, finds or fakes
 * the peer's user row, builds a display MsgBean from both, and then replaces the peer's session
 * row with one that previews the new message. All reads and writes go through the greenDAO
 * DaoSession passed in, and every query is scoped by the signed-in account id. For group messages
 * the display step can fetch a vCard over the live XMPP connection and save the sender's avatar.
 */
package com.zentaria.ipebg.meet.db.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.zentaria.baselib.AppUtils;
import com.zentaria.baselib.CLogUtil;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.baselib.utils.json.JsonUtils;
import com.zentaria.business.bean.MsgBean;
import com.zentaria.business.bean.ReceiveFileBean;
import com.zentaria.business.bean.SendMsgBean;
import com.zentaria.business.bean.VCardInfo;
import com.zentaria.business.utils.AvatarUtils;
import com.zentaria.business.utils.UserNameUtil;
import com.zentaria.common.utils.files.FileUtils;
import com.zentaria.ipebg.meet.ZentariaApplication;
import com.zentaria.ipebg.meet.db.MsgEntity;
import com.zentaria.ipebg.meet.db.MsgSessionEntity;
import com.zentaria.ipebg.meet.db.UserEntity;
import com.zentaria.ipebg.meet.service.XmppService;
import com.zentaria.ipebg.meet.service.XmppUtil;
import com.ping.greendao.gen.DaoSession;
import com.ping.greendao.gen.MsgEntityDao;
import com.ping.greendao.gen.MsgSessionEntityDao;
import com.ping.greendao.gen.UserEntityDao;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import org.jivesoftware.smackx.vcardtemp.packet.VCard;

public class FoxDataManagerUtils {

    /**
     * Lazy holder idiom: the single instance is created when FoxDataManagerUtilsHolder is first
     * initialised, which the JVM's class-initialisation rules make happen once.
     */
    public static FoxDataManagerUtils getInstance() {
        return FoxDataManagerUtilsHolder.instance;
    }

    public static class FoxDataManagerUtilsHolder {
        public static FoxDataManagerUtils instance = new FoxDataManagerUtils();
    }
    /**
     * Builds a message row without saving it, stamped as incoming (isComing 1), with user as
     * sender, account as recipient and IAccount as the owning account; time goes into the date
     * field.
     */
    private MsgEntity getChatInfoTo(String time, String msgId, String string, String type, String user, String account, String IAccount) {
        CLogUtil.log("ll","getChatInfoTo==="+string);
        MsgEntity msgEntity = new MsgEntity();
        msgEntity.setMsgId(msgId);
        CLogUtil.log("setMsgId","=====msgEntity==generate=="+msgEntity.getMsgId());
        msgEntity.setFromUser(user);
        msgEntity.setToUser(account);
        msgEntity.setCurrentAccountId(IAccount);
        msgEntity.setType(type);
        msgEntity.setIsComing(1);
        msgEntity.setContent(string);
        msgEntity.setDate(time);
        return msgEntity;
    }


    /**
     * Fills a display bean from a stored message. Sender details depend on isGroup, and the
     * recipient side always comes from mUserEntity.
     */
    private MsgBean getFromYOUMsgBean(ZentariaApplication app, UserEntityDao userDao, UserEntity userEntity, UserEntity mUserEntity, MsgEntity msgEntity, String IAccount, boolean isGroup) {
        MsgBean msgBean = new MsgBean();
        msgBean.setFromName(UserNameUtil.resolveUserName(userEntity.getUsername(),userEntity.getUserNick()));
        // Recall is set only when isRecall is exactly 1, and forward only when bak7 is exactly the
        // text "1"; null, empty or any other value clears the flag.
        String fromForward = msgEntity.getBak7();
        boolean b1 = msgEntity.getIsRecall() == 1;
        if (b1) {
            //说明是撤回的消息
            msgBean.setRecalled(true);
        } else {
            msgBean.setRecalled(false);
        }
        //是否是转发过来的消息
        if (!TextUtils.isEmpty(fromForward) && "1".equals(fromForward)) {
            msgBean.setForward(true);
        } else {
            msgBean.setForward(false);
        }

        //群聊消息的发送者工号存放在bak6中
        if (isGroup) {
            String group_msg_from_user = msgEntity.getBak6();
            group_msg_from_user = group_msg_from_user + "@openfire.main.server";
            msgBean.setFromUser(group_msg_from_user);
            List<UserEntity> dbUsers = userDao.queryBuilder().where(UserEntityDao.Properties.UserNO.eq(msgBean.getFromUser()),
                    UserEntityDao.Properties.CurrentAccountId.eq(IAccount)).list();
            // Sender details are tried in order: the own account (a substring match on IAccount)
            // uses the headImg preference, then a cached user with a non-empty avatar, and only
            // then a vCard fetched from the server.
            if (msgBean.getFromUser().contains(IAccount)) {
                String headImage = PreferencesUtils.getStringPref(AppUtils.getContext(), "headImg").toLowerCase();
                //来自自己的消息
                msgBean.setFromHeadImg(headImage);
            } else if (dbUsers.size() > 0 && dbUsers.get(0).getHeadimgStr() != null && !dbUsers.get(0).getHeadimgStr().equals("")) {
                UserEntity userEntity2 = dbUsers.get(0);
                msgBean.setFromName(UserNameUtil.resolveUserName(userEntity2.getUsername(),userEntity2.getUserNick()));
                msgBean.setFromHeadImg(userEntity2.getHeadimgStr());
            } else {
                // Network fallback: the avatar bytes are decoded, re-encoded as JPEG at quality 50
                // and Base64, and stored through AvatarUtils under the sender JID. The bean's head
                // image is set to that JID as its key. If there is no avatar or decoding fails,
                // only the name is refreshed.
                VCard vCard = XmppUtil.loadVCard(XmppService.getInstance().connection, msgBean.getFromUser());
                if (vCard != null) {
                    VCardInfo vCardInfo = new VCardInfo();
                    vCardInfo.nickName = vCard.getNickName();
                    vCardInfo.avatar = vCard.getAvatar();
                    if (vCardInfo.avatar != null) {
                        Bitmap bm = BitmapFactory.decodeStream(new ByteArrayInputStream(vCardInfo.avatar));
                        if (bm != null) {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            bm.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                            String s = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                            msgBean.setFromHeadImg(msgBean.getFromUser());
                            AvatarUtils.getInstance().saveAvatar(msgBean.getFromUser(), s);
                        }
                    }
                    msgBean.setFromName(UserNameUtil.resolveUserName(msgBean.getFromUser(),vCardInfo.nickName));
                }
            }
        } else {
            msgBean.setFromUser(userEntity.getUserNO());
            msgBean.setFromHeadImg(userEntity.getHeadimgStr());
        }
        //聊天信息所属成员 的分组
        msgBean.setFromGroup(userEntity.getGroupName());
        msgBean.setContent(msgEntity.getContent());
        msgBean.setCurrentAccountId(msgEntity.getCurrentAccountId());
        msgBean.setDate(msgEntity.getDate());
        msgBean.setIsComing(msgEntity.getIsComing());
        msgBean.setIsReaded(msgEntity.getIsReaded());
        msgBean.setMsgId(msgEntity.getMsgId());
        msgBean.setType(msgEntity.getType());
        CLogUtil.log("ll", "msgEntity.getBak2()==" + msgEntity.getBak2());
        CLogUtil.log("ll", "Bak1==" + msgEntity.getBak1());
        // bak1, bak2 and bak3 carry the file path, the thumbnail and the client tag, in that
        // order.
        msgBean.setFilePath(msgEntity.getBak1());
        msgBean.setThumbnail(msgEntity.getBak2());
        msgBean.setWhichClient(msgEntity.getBak3());
        msgBean.setToHeadImg(mUserEntity.getHeadimgStr());
        msgBean.setToName(mUserEntity.getUsername());
        msgBean.setToUser(mUserEntity.getUserNO());
        return msgBean;
    }

    /**
     * Rewrites the peer's conversation entry: every existing session row for this peer and account
     * is deleted, then one new row keyed by msgId is inserted, so the list keeps a single, latest
     * entry per peer.
     */
    private void updateSession(SendMsgBean sendMsgBean, String msgId, String content, String time, DaoSession daoSession, String IAccount) {

        MsgSessionEntityDao sessionEntityDao = daoSession.getMsgSessionEntityDao();
        MsgSessionEntity sessionEntity = new MsgSessionEntity();
        sessionEntity.setFromUser(sendMsgBean.YOU);
        // The unread count is reset to the empty string, not to a number.
        sessionEntity.setNotReadCount("");
        sessionEntity.setContent(content);
        sessionEntity.setTime(time);
        sessionEntity.setType(sendMsgBean.msgType);
        sessionEntity.setCurrentAccountId(IAccount);
        sessionEntity.setRoomId(sendMsgBean.YOU.replace("@conference.openfire.main.server",""));
        //说明有富文本发送
        if (sendMsgBean.msgType.equals("msg_type_file")) {
            // File payloads are wrapped in markers: "#30#" is removed first, then every remaining
            // "#", including any inside the JSON. After parsing, the preview shows an image, video
            // or file label instead of the raw JSON.
            content = content.replace("#30#", "");
            content = content.replace("#", "");
            CLogUtil.log("OkHttp", "contents===" + content);
            ReceiveFileBean receiveFileBean = JsonUtils.fromJson2(content, ReceiveFileBean.class);
            if (FileUtils.isImageFile(receiveFileBean.getFileName())) {
                sessionEntity.setContent("[圖片]");
            } else if (FileUtils.isVideoFile(receiveFileBean.getFileName())) {
                sessionEntity.setContent("[視頻]");
            } else {
                sessionEntity.setContent("[文件]");
            }
        } else if (sendMsgBean.msgType.equals("msg_type_voice")) {
            sessionEntity.setContent("[語音]");
        }

        //先查询这个用户的sessionEntity有没有
        List<MsgSessionEntity> list = sessionEntityDao.queryBuilder().where(MsgSessionEntityDao.Properties.FromUser.eq(sendMsgBean.YOU),
                MsgSessionEntityDao.Properties.CurrentAccountId.eq(IAccount)).orderDesc(MsgSessionEntityDao.Properties.Time).list();
        //说明已经存在这个用户的会话，先删除
        if (null != list && list.size() > 0) {
            // The deletion runs before the insert, so the new row never sits alongside an older
            // one for the same peer.
            sessionEntityDao.deleteInTx(list);
        }
        sessionEntity.setId(msgId);
        sessionEntityDao.insert(sessionEntity);
    }

    /**
     * The msgId argument becomes both the message row id and the session id, because
     * msgBean.getMsgId() returns the value getChatInfoTo set.
     */
    public void handleMsg(ZentariaApplication app, DaoSession daoSession, SendMsgBean sendMsgBean, String IAccount, String msgId) {
        String msgTime = sendMsgBean.time;
        String content = sendMsgBean.json;
        String user = sendMsgBean.IAccount;
        boolean group = sendMsgBean.isGroup;
        String user2 = sendMsgBean.YOU;
        MsgEntityDao msgEntityDao = daoSession.getMsgEntityDao();
        // Looks for a row of this account whose MsgId equals the bean's time and deletes the first
        // match before the new row is written with insertOrReplace.
        List<MsgEntity> list = msgEntityDao.queryBuilder().where(MsgEntityDao.Properties.CurrentAccountId.eq(IAccount),
                MsgEntityDao.Properties.MsgId.eq(msgTime)).list();
        // The stored row type is always text here, while updateSession uses sendMsgBean.msgType to
        // choose the preview.
        String type = "msg_type_text";
        MsgEntity msgEntity = getChatInfoTo(msgTime, msgId, content, type, user2, user, IAccount);
        if (list.size() > 0) {
            msgEntityDao.delete(list.get(0));
        }
        msgEntityDao.insertOrReplace(msgEntity);
        UserEntityDao userEntityDao = daoSession.getUserEntityDao();
        // Stands for the signed-in side: its number is the bean's IAccount and its avatar comes
        // from the headImg preference.
        UserEntity mUserEntity = new UserEntity();
        mUserEntity.setUserNO(user);
        mUserEntity.setHeadimgStr(PreferencesUtils.getStringPref(AppUtils.getContext(), "headImg"));
        List<UserEntity> dbUsers = userEntityDao.queryBuilder().where(UserEntityDao.Properties.UserNO.eq(user2),
                UserEntityDao.Properties.CurrentAccountId.eq(IAccount)).list();
        UserEntity userEntity0;
        // Unknown peers get a placeholder row with only the number and an empty username; this row
        // is not saved.
        if (dbUsers != null && dbUsers.size() > 0) {
            userEntity0 = dbUsers.get(0);
        } else {
            userEntity0 = new UserEntity();
            userEntity0.setUserNO(user2);
            userEntity0.setUsername("");
        }
        // Here the bean is used only for its msg id, but building it can still load a vCard and
        // save an avatar when group is true.
        MsgBean msgBean = getFromYOUMsgBean(app, userEntityDao, userEntity0, mUserEntity, msgEntity, IAccount, group);
        updateSession(sendMsgBean, msgBean.getMsgId(), content, msgTime, daoSession, IAccount);
    }

}
