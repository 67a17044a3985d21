/*
 * Handles the Smack connection lifecycle for one account. On connect it logs in with the username
 * given to the constructor. On authentication it marks the session logged in, starts a background
 * sync of the roster and the user's own vCard into greenDAO tables and preferences, sets presence,
 * and installs presence, message and ping-failure listeners. Closing or a failed ping sends a
 * "LogoutAction" broadcast. A stream conflict clears the logged-in flag and sends the user to the
 * login screen unless a new authentication sets the flag again within 500 ms.
 */
package com.zentaria.ipebg.meet.service.listener;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zentaria.baselib.AppUtils;
import com.zentaria.baselib.CLogUtil;
import com.zentaria.baselib.GlobalesAppUtil;
import com.zentaria.baselib.config.Constants;
import com.zentaria.baselib.utils.ZentariaThreadExecutor;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.business.router.ARouterUtils;
import com.zentaria.business.utils.AvatarUtils;
import com.zentaria.common.utils.TimeUtil;
import com.zentaria.common.utils.ToastUtil;
import com.zentaria.common.utils.algoithm.RandomUtils;
import com.zentaria.ipebg.meet.ZentariaApplication;
import com.zentaria.ipebg.meet.R;
import com.zentaria.ipebg.meet.db.GroupEntity;
import com.zentaria.ipebg.meet.db.LoginUserListEntity;
import com.zentaria.ipebg.meet.db.UserEntity;
import com.zentaria.ipebg.meet.service.XmppUtil;
import com.ping.greendao.gen.DaoSession;
import com.ping.greendao.gen.GroupEntityDao;
import com.ping.greendao.gen.UserEntityDao;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;

/**
 * 检查服务器连接监听
 */
public class CheckConnectionListener implements ConnectionListener {

    /**
     * Read and written through the synchronized setLoggedIn and isLoggedIn, because authenticated
     * and the delayed conflict check in connectionClosedOnError run on different threads and at
     * different times.
     */
    public boolean loggedIn = false; //是否登陆成功
    public Context context;
    public String username;
    /**
     * Kept so the next authentication can unregister pingFailedListener from the old PingManager
     * before taking the one for the new connection.
     */
    public PingManager pingManager = null;
    /**
     * Both listener fields are assigned together in authenticated, so checking
     * friendsPacketListener alone is enough to know that msgPacketListener also needs removing.
     */
    private PacketListener friendsPacketListener;
    private PacketListener msgPacketListener;

    public CheckConnectionListener(Context context, String username) {
        this.context = context;
        this.username = username;
    }

    @Override
    public void authenticated(XMPPConnection connection) {
        CLogUtil.log("CheckConnectionListener", "authenticated");
        setLoggedIn(true);
        saveUserProfile(connection, context);

        // 登录时设置状态
        CLogUtil.log("CheckConnectionListener", "logon");
        try{
            // A presence failure is caught here so that the listener and ping setup below still
            // run.
            XmppUtil.setPresenceMode(connection,0);
        }catch (Exception e){
            e.printStackTrace();
        }

        // 添加好友监听
        PacketFilter filter = new AndFilter(new PacketTypeFilter(Presence.class));
        // Each authentication replaces the packet listener and message listener added by the
        // previous one, so every presence and message is handled once.
        if (friendsPacketListener != null) {
            connection.removePacketListener(friendsPacketListener);
            connection.removePacketListener(msgPacketListener);
        }
        PacketListener pl = new FriendsPacketListener(context);
        connection.addPacketListener(pl, filter);
        friendsPacketListener = pl;
        // 消息监听
        msgPacketListener = new MsgPacketListener(context);
        // A null filter hands every packet to MsgPacketListener, including the presences that
        // FriendsPacketListener also gets.
        connection.addPacketListener(msgPacketListener, null);
        try {
            if (pingManager != null) {
                // The old listener is unregistered before the reference is dropped, so a stale
                // manager cannot keep firing pingFailedListener.
                pingManager.unregisterPingFailedListener(pingFailedListener);
                pingManager = null;
            }
            pingManager = PingManager.getInstanceFor(connection);
            //测试断线广播
            pingManager.setPingInterval(30);
            pingManager.pingMyServer();
            pingManager.registerPingFailedListener(pingFailedListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void connected(XMPPConnection connection) {
        CLogUtil.log("CheckConnectionListener", "connected");
        try {
            // A successful login triggers the authenticated callback. A failure is only logged,
            // and no retry is made from here.
            connection.login(username, Constants.secretKey);
        } catch (Exception e) {
            e.printStackTrace();
            CLogUtil.log("CheckConnectionListener", "connected Exception " + e.getLocalizedMessage());
        }
    }

    @Override
    public void connectionClosed() {
        CLogUtil.log("CheckConnectionListener", "connectionClosed");
        // The flag is cleared before the broadcast. The broadcast goes through
        // context.sendBroadcast rather than LocalBroadcastManager, so receivers must be registered
        // with a Context.
        setLoggedIn(false);
        Intent intent = new Intent("LogoutAction");
        context.sendBroadcast(intent);

    }

    @Override
    public void connectionClosedOnError(Exception arg0) {
        CLogUtil.log("CheckConnectionListener", "connectionClosedOnError    " + arg0.getMessage());
        // When TimeUtil.isRapidTap() is true, the method returns before any handling, including
        // the conflict check.
        if (TimeUtil.isRapidTap())
            return;
        // String.valueOf turns a null message into "null", so startsWith cannot throw. Only a
        // message that begins with the conflict stream error takes the logout path.
        if (String.valueOf(arg0.getMessage()).startsWith("stream:error (conflict)")) {
            setLoggedIn(false);
            // The 500 ms delay is a grace window. For example, if the conflict arrives at t=0 and
            // authenticated runs at t=300, isLoggedIn() is true at t=500 and no toast or redirect
            // happens.
            AppUtils.postDelayed(() -> {
                CLogUtil.log("CheckConnectionListener", "connectionClosedOnError   isConflictButAfterAuthorized " + isLoggedIn());
                if (!isLoggedIn()) {
                    ToastUtil.showShortToast(context.getString(R.string.login_by_other));
                    // isLogin is stored as the string "false". The "conflict" extra lets the
                    // /login/index route tell this case apart from an ordinary logout.
                    PreferencesUtils.putStringPref(context, "isLogin", "false");
                    Bundle bundle = new Bundle();
                    bundle.putString("conflict", "conflict");
                    ARouterUtils.navigateInNewTaskWithBundle(context, "/login/index", bundle);
                }
            }, 500);
        } else {
            // Errors other than a conflict are only logged here and leave loggedIn unchanged.
            CLogUtil.log("CheckConnectionListener", "connectionClosedOnError    context.startService(intent)");
        }
    }

    @Override
    public void reconnectingIn(int seconds) {
        CLogUtil.log("CheckConnectionListener", "reconnectionFailed" + seconds);
    }

    @Override
    public void reconnectionFailed(Exception arg0) {
        CLogUtil.log("CheckConnectionListener", "reconnectionFailed" + arg0.getMessage());
    }

    @Override
    public void reconnectionSuccessful() {
        CLogUtil.log("CheckConnectionListener", "reconnectionSuccessful");
    }

    public final synchronized void setLoggedIn(boolean loginStatus) {
        loggedIn = loginStatus;
    }

    public final synchronized boolean isLoggedIn() {
        return loggedIn;
    }


    /**
     * Called by PingManager when a server ping fails. It sends the same LogoutAction broadcast as
     * connectionClosed but does not clear loggedIn.
     */
    public PingFailedListener pingFailedListener = new PingFailedListener() {
        @Override
        public void pingFailed() {
            CLogUtil.log("CheckConnectionListener", "registerPingFailedListener");
            Intent intent = new Intent("LogoutAction");
            context.sendBroadcast(intent);
        }
    };

    /**
     * 登录成功后保存用户信息
     */
    public final void saveUserProfile(final XMPPConnection connection, final Context context) {
        // Runs on the executor so the roster and vCard network calls stay off the callback thread.
        // syncRoster sits outside the try below, so an exception there ends the task before the
        // profile step and its broadcast.
        ZentariaThreadExecutor.getExecutor().execute(() -> {
            // 同步好友列表
            syncRoster(connection);
            try {
                // 查询自己
                VCard vCard = XmppUtil.loadVCard(connection, null);
                if (vCard != null) {
                    String nickName = vCard.getNickName();
                    // Lowercased so the account key matches the currentAccountId values written by
                    // syncRoster and FriendsPacketListener.
                    String usernameStr = PreferencesUtils.getStringPref(GlobalesAppUtil.appContext, "username").toLowerCase();
                    AbstractDao loginUserListEntityDao = ZentariaApplication.getAppInstance().getDaoSession().getLoginUserListEntityDao();
                    LoginUserListEntity loginUserListEntity = new LoginUserListEntity();
                    loginUserListEntity.setUsername(usernameStr);
                    loginUserListEntity.setUserName(nickName);
                    // insertOrReplace overwrites a row that has the same primary key instead of
                    // adding a second one.
                    loginUserListEntityDao.insertOrReplace(loginUserListEntity);

                    PreferencesUtils.putStringPref(context, "userName", nickName);

                    //登录信息的保存
                    if (vCard.getAvatar() != null) {
                        Bitmap bitmap = XmppUtil.decodeBitmap(new ByteArrayInputStream(vCard.getAvatar()));
                        ByteArrayOutputStream bs_head = new ByteArrayOutputStream();
                        // The avatar is re-encoded as JPEG at quality 50 and stored as Base64
                        // text. DEFAULT flags insert line breaks into that text.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bs_head);
                        String headimgStr = Base64.encodeToString(bs_head.toByteArray(), Base64.DEFAULT);
                        PreferencesUtils.putStringPref(context, "headImg", headimgStr);
                    } else {
                        // Empty strings overwrite any avatar or name left over from an earlier
                        // login.
                        PreferencesUtils.putStringPref(context, "headImg", "");
                    }

                } else {
                    PreferencesUtils.putStringPref(context, "headImg", "");
                    PreferencesUtils.putStringPref(context, "userName", "");
                }

                // Sent only after the preferences are written and only when no exception was
                // thrown.
                Intent intent = new Intent("com.android.qq.userinfo");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * 更新用户昵称和头像
     */
    public final void updateUserAvatarAndNickName(XMPPConnection connection, UserEntityDao dao, String currentAccountId, String jid, boolean refresh) {
        // An empty jid loads the user's own vCard; otherwise it loads the contact's vCard. The
        // nickname updates only a row that already exists for this account and jid. A decodable
        // avatar is re-encoded as JPEG at quality 80 and handed to AvatarUtils under jid. Every
        // exception is swallowed, so a failed load changes nothing and sends no broadcast.
        // syncRoster calls this with refresh=false.
        try {
            VCard vcard = new VCard();
            if (TextUtils.isEmpty(jid)) {
                vcard.load(connection);
            } else {
                vcard.load(connection, jid);
            }
            String nickname = vcard.getNickName();
            if (!TextUtils.isEmpty(nickname)) {
                List<UserEntity> userEntityList = dao.queryBuilder().where(UserEntityDao.Properties.CurrentAccountId.eq(currentAccountId))
                        .where(UserEntityDao.Properties.UserNO.eq(jid)).list();
                if (userEntityList.size() > 0) {
                    UserEntity user = userEntityList.get(0);
                    user.setUserNick(nickname);
                    dao.insertOrReplace(user);
                }
            }

            byte[] avatarBytes = vcard.getAvatar();
            if (avatarBytes == null) {
                CLogUtil.log("updateUserAvatarAndNickName", jid + "==头像为空==");
            } else {
                // decodeStream returns null for bytes it cannot decode, and the null check below
                // then skips saving.
                Bitmap pic = BitmapFactory.decodeStream(new ByteArrayInputStream(avatarBytes));
                if (pic != null) {
                    String photoBit;
                    ByteArrayOutputStream bs = new ByteArrayOutputStream();
                    pic.compress(Bitmap.CompressFormat.JPEG, 80, bs);
                    photoBit = Base64.encodeToString(bs.toByteArray(), Base64.DEFAULT);
                    AvatarUtils.getInstance().saveAvatar(jid, photoBit);

                    if (refresh) {
                        Intent intent = new Intent("com.android.qq.userchange");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 同步好友列表到数据库
     */
    public final void syncRoster(XMPPConnection mXMPPConnection) {
        // Without a DaoSession nothing is synced, and no stale rows are deleted.
        DaoSession daoSession = ZentariaApplication.getAppInstance().getDaoSession();
        if (daoSession == null) {
            return;
        }
        GroupEntityDao groupEntityDao = daoSession.getGroupEntityDao();
        UserEntityDao userEntityDao = daoSession.getUserEntityDao();
        String currentAccountId = PreferencesUtils.getStringPref(context, "username").toLowerCase();
        Collection<RosterEntry> entries = mXMPPConnection.getRoster().getEntries();
        List<String> onlineUserJids = new ArrayList<>();
        for (RosterEntry rosterEntry : entries) {
            RosterPacket.ItemType type = rosterEntry.getType();
            // Only mutual subscriptions are stored. One-way or pending entries are also left out
            // of onlineUserJids, so their existing rows are deleted at the end.
            if (type != RosterPacket.ItemType.both) {
                continue;
            }

            String user = rosterEntry.getUser();
            onlineUserJids.add(user);

            // MsgPacketListener stores the same roster reply meanwhile: each friend and group is checked and stored in one go
            synchronized (UserEntityDao.class) {
                UserEntity userInfoEntity = new UserEntity();
                // HeadimgStr receives the JID itself, not image data.
                userInfoEntity.setHeadimgStr(rosterEntry.getUser());
                userInfoEntity.setUserNO(user);
                String rosterName = rosterEntry.getName();
                if (TextUtils.isEmpty(rosterName)) {
                    userInfoEntity.setUsername(rosterEntry.getUser());
                } else {
                    userInfoEntity.setUsername(rosterName);
                }
                // The default group name, used when an entry has no groups or all of its group
                // names are empty.
                String groupName = AppUtils.getContext().getString(R.string.foxGroup);
                Collection<RosterGroup> groups = rosterEntry.getGroups();
                if (groups.size() == 0) {
                    GroupEntity group = new GroupEntity();
                    group.setCurrentAccountId(currentAccountId);
                    group.setGroupName(groupName);
                    List<GroupEntity> groupList = groupEntityDao.queryBuilder()
                            .where(GroupEntityDao.Properties.GroupName.eq(groupName))
                            .where(GroupEntityDao.Properties.CurrentAccountId.eq(currentAccountId)).list();
                    // The existence check keeps one group row per name and account.
                    if (groupList.size() == 0) {
                        groupEntityDao.insert(group);
                    }
                } else {
                    // 分组名为空时沿用之前的分组名
                    for (RosterGroup group : groups) {
                        GroupEntity groupEntity = new GroupEntity();
                        groupEntity.setCurrentAccountId(currentAccountId);
                        String rosterGroupName = group.getName();
                        if (!TextUtils.isEmpty(rosterGroupName)) {
                            groupName = rosterGroupName;
                        }
                        groupEntity.setGroupName(groupName);
                        List<GroupEntity> dbGroup = groupEntityDao.queryBuilder()
                                .where(GroupEntityDao.Properties.GroupName.eq(groupName))
                                .where(GroupEntityDao.Properties.CurrentAccountId.eq(currentAccountId)).list();
                        if (dbGroup.size() == 0) {
                            groupEntityDao.insert(groupEntity);
                        }
                    }
                }

                userInfoEntity.setGroupName(groupName);
                userInfoEntity.setCurrentAccountId(currentAccountId);
                List<UserEntity> userInfos = userEntityDao.queryBuilder()
                        .where(UserEntityDao.Properties.CurrentAccountId.eq(currentAccountId))
                        .where(UserEntityDao.Properties.UserNO.eq(userInfoEntity.getUserNO())).list();
                // A JID not seen before gets a new random userId. A known one keeps its stored
                // userId and nickname, which insertOrReplace would otherwise overwrite with empty
                // values.
                if (userInfos.size() == 0) {
                    userInfoEntity.setUserId(RandomUtils.generateRandomToken());
                } else {
                    UserEntity userEntity = userInfos.get(0);
                    userInfoEntity.setUserId(userEntity.getUserId());
                    userInfoEntity.setUserNick(userEntity.getUserNick());
                }

                userEntityDao.insertOrReplace(userInfoEntity);
            }

            // Called outside the synchronized block, so the per-friend vCard request does not hold
            // the lock.
            updateUserAvatarAndNickName(mXMPPConnection, userEntityDao, currentAccountId, rosterEntry.getUser(), false);
        }

        // Skipped when no mutual friend was seen, so an empty roster leaves the stored users
        // untouched.
        if (onlineUserJids.size() > 0) {
            // 删除数据库中已经不在好友列表中的数据
            List<UserEntity> offlineUserList = userEntityDao.queryBuilder()
                    .where(UserEntityDao.Properties.CurrentAccountId.eq(currentAccountId))
                    .where(UserEntityDao.Properties.UserNO.notIn(onlineUserJids)).list();
            if (offlineUserList.size() > 0) {
                // The stale rows are deleted in a single transaction.
                userEntityDao.deleteInTx(offlineUserList);
            }
        }
    }
}
