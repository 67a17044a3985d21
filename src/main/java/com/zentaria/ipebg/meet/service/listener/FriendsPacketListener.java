/*
 * Turns presence packets into database updates and local broadcasts for the logged-in account.
 * Subscription requests and acceptances are broadcast with the sender's address after known
 * resource suffixes are removed. "Available" presences that carry a nickname or photo element
 * update the matching stored friend and announce a user change. Unsubscribe, unavailable and other
 * types are only logged.
 */
package com.zentaria.ipebg.meet.service.listener;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zentaria.baselib.CLogUtil;
import com.zentaria.baselib.GlobalesAppUtil;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.ipebg.meet.ZentariaApplication;
import com.zentaria.ipebg.meet.db.UserEntity;
import com.zentaria.ipebg.meet.service.XmppService;
import com.zentaria.ipebg.meet.service.XmppUtil;
import com.ping.greendao.gen.UserEntityDao;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;

public class FriendsPacketListener implements PacketListener {

    public UserEntityDao userEntityDao;
    public String username;

    public FriendsPacketListener(Context context) {
        userEntityDao = ZentariaApplication.getAppInstance().getDaoSession().getUserEntityDao();
        // Read once and lowercased to match the currentAccountId written by syncRoster.
        // CheckConnectionListener builds a new instance on each authentication, so the value
        // follows the current account.
        username = PreferencesUtils.getStringPref(context, "username").toLowerCase();
    }

    @Override
    public void processPacket(final Packet packet) {
        CLogUtil.log("FriendsPacketListener", "friend===" + packet.toXML());
        // Presences the account sends to itself are ignored.
        if (packet.getFrom().equals(packet.getTo())) {
            return;
        }
        if (packet instanceof Presence) {
            Presence presence = (Presence) packet;
            // Only the "/Smack" and "/juhui" resources are removed, so "a@host/Smack" becomes
            // "a@host". Any other resource stays in place and will not match a stored UserNO.
            String from = presence.getFrom().replace("/Smack", "").replace("/juhui", "");
            if (presence.getType().equals(Presence.Type.subscribe)) {
                CLogUtil.log("FriendsPacketListener", "好友申请" + packet.toXML());
                Intent intent = new Intent("com.android.qq.addfriend"); // 为新朋友的bundle对象设置from的属性
                intent.putExtra("from", from);
                LocalBroadcastManager.getInstance(GlobalesAppUtil.appContext).sendBroadcast(intent);
            } else if (presence.getType().equals(Presence.Type.subscribed)) {// 同意添加好友广播
                CLogUtil.log("FriendsPacketListener", "同意添加好友" + packet.toXML());
                Intent intent = new Intent("com.android.qq.addfriend.subscribe"); // 为新朋友的bundle对象设置from的属性
                intent.putExtra("from", from);
                LocalBroadcastManager.getInstance(GlobalesAppUtil.appContext).sendBroadcast(intent);
            } else if (presence.getType().equals(Presence.Type.unsubscribe)) {// 拒绝添加好友
                CLogUtil.log("FriendsPacketListener", "拒绝添加好友");
                // 如果是type值是unavailable表示下线，available表示上线
            } else if (presence.getType().equals(Presence.Type.unavailable)) {
                // 下线
                CLogUtil.log("FriendsPacketListener", "好友下线");
            } else if (presence.getType().equals(Presence.Type.available)) {///上线
                CLogUtil.log("FriendsPacketListener", "好友上线");
                if (presence.toXML().toString().contains("<NICKNAME>")) {
                    // The nickname is the text between the first <NICKNAME> and the first
                    // </NICKNAME> in the serialized packet, so "<NICKNAME>Ann</NICKNAME>" gives
                    // "Ann". It is written to Username, not UserNick.
                    String nickName = presence.toXML().toString().substring(presence.toXML().toString().indexOf("<NICKNAME>") + "<NICKNAME>".length(), presence.toXML().toString().indexOf("</NICKNAME>"));
                    CLogUtil.log("FriendsPacketListener", "nickName=====" + nickName);

                    List<UserEntity> userEntityList = userEntityDao.queryBuilder().where(UserEntityDao.Properties.CurrentAccountId.eq(username)).where(UserEntityDao.Properties.UserNO.eq(from)).list();
                    if (userEntityList.size() > 0) {
                        UserEntity userInfoEntit = userEntityList.get(0);
                        userInfoEntit.setUsername(nickName);
                        userEntityDao.insertOrReplace(userInfoEntit);
                    }
                    // This broadcast is sent even when no stored row matched.
                    Intent intent = new Intent("com.android.qq.userchange");
                    LocalBroadcastManager.getInstance(GlobalesAppUtil.appContext).sendBroadcast(intent);

                }

                if (presence.toXML().toString().contains("<photo>")) {
                    // The vCard is fetched over the XmppService singleton's connection,
                    // synchronously on the thread that delivered the packet.
                    VCard vCard = XmppUtil.loadVCard(XmppService.getInstance().connection, from);// 更新头像数据库信息
                    if (vCard != null && vCard.getAvatar() != null) {
                        try {
                            Bitmap bitmap = XmppUtil.decodeBitmap(new ByteArrayInputStream(vCard.getAvatar()));
                            ByteArrayOutputStream bs_head = new ByteArrayOutputStream();
                            // The avatar is stored at quality 50, like the user's own avatar in
                            // CheckConnectionListener. The broadcast sits inside the try, so a
                            // failed decode or store sends nothing.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bs_head);
                            String headimgStr = Base64.encodeToString(bs_head.toByteArray(), Base64.DEFAULT);

                            List<UserEntity> userEntityList = userEntityDao.queryBuilder().where(UserEntityDao.Properties.CurrentAccountId.eq(username)).where(UserEntityDao.Properties.UserNO.eq(from)).list();
                            if (userEntityList.size() > 0) {
                                UserEntity entity = userEntityList.get(0);
                                entity.setHeadimgStr(headimgStr);
                                userEntityDao.insertOrReplace(entity);
                            }
                            // 发送头像更新广播
                            Intent intent1 = new Intent("com.android.qq.userchange");
                            LocalBroadcastManager.getInstance(GlobalesAppUtil.appContext).sendBroadcast(intent1);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            } else {
                CLogUtil.log("FriendsPacketListener", "好友獲取error");
            }
        }
    }

}
