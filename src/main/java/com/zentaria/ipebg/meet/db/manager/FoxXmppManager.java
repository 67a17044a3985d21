/*
 * Runs XMPP actions named by a string. handleAction picks a case, casts data to the type that case
 * expects, and queues the work on ZentariaThreadExecutor, reporting results from that worker
 * thread through an optional OnDataCallBackListener. Most cases use the connection read from
 * XmppService at the moment handleAction is called. The nickname-change action also writes its
 * results into the local greenDAO tables through updateUserInfo and updateGroupName, both of which
 * scope their queries by the lowercased username preference.
 */
package com.zentaria.ipebg.meet.db.manager;

import android.text.TextUtils;

import com.zentaria.baselib.AppUtils;
import com.zentaria.baselib.CLogUtil;
import com.zentaria.baselib.GlobalesAppUtil;
import com.zentaria.baselib.utils.ZentariaThreadExecutor;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.business.bean.ChangeUserName;
import com.zentaria.business.bean.MsgBean;
import com.zentaria.business.bean.MsgSessionBean;
import com.zentaria.business.bean.SendMsgBean;
import com.zentaria.business.bean.SendTextBean;
import com.zentaria.business.bean.VCardInfo;
import com.zentaria.business.listener.OnDataCallBackListener;
import com.zentaria.ipebg.meet.ZentariaApplication;
import com.zentaria.ipebg.meet.db.GroupEntity;
import com.zentaria.ipebg.meet.db.UserEntity;
import com.zentaria.ipebg.meet.service.XmppService;
import com.zentaria.ipebg.meet.service.XmppUtil;
import com.ping.greendao.gen.DaoSession;
import com.ping.greendao.gen.GroupEntityDao;
import com.ping.greendao.gen.UserEntityDao;

import java.io.File;
import java.util.List;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;

public class FoxXmppManager {

    /**
     * Lazy holder idiom: the single instance is created on the first call, when
     * FoxXmppManagerHolder is initialised.
     */
    public static FoxXmppManager getInstance() {
        return FoxXmppManagerHolder.instance;
    }

    public static class FoxXmppManagerHolder {
        public static FoxXmppManager instance = new FoxXmppManager();
    }

    /**
     * Moves a contact from fromGroup to groupName in the local tables. For example, with u1 and u2
     * in "A", moving u1 to "B" leaves u2 in "A" and adds a "B" row if none exists; with u1 alone,
     * the "A" row itself is renamed to "B".
     */
    private void updateGroupName(ZentariaApplication application, String toAccount, String groupName, String fromGroup) {
        DaoSession daoSession = application.getDaoSession();
        GroupEntityDao groupEntityDao = daoSession.getGroupEntityDao();
        UserEntityDao userEntityDao = daoSession.getUserEntityDao();
        String IAccount = PreferencesUtils.getStringPref(GlobalesAppUtil.appContext, "username").toLowerCase();
        List<UserEntity> users = userEntityDao.queryBuilder().where(UserEntityDao.Properties.CurrentAccountId.eq(IAccount),
                UserEntityDao.Properties.UserNO.eq(toAccount))
                .list();
        if (users.size() > 0) {
            UserEntity userEntity = users.get(0);

            //更新分组
            List<UserEntity> userEntities = userEntityDao.queryBuilder()
                    .where(UserEntityDao.Properties.CurrentAccountId.eq(IAccount),
                            UserEntityDao.Properties.GroupName.eq(fromGroup))
                    .list();
            // The count covers every user of this account in fromGroup, so counts of 0 and 1 both
            // take the rename branch.
            if (userEntities.size() > 1) {
                userEntity.setGroupName(groupName);
                userEntityDao.insertOrReplace(userEntity);
                //判断一下GroupName有没有，没有的话加入进GroupEntity表
                List<GroupEntity> groupEntities = groupEntityDao.queryBuilder()
                        .where(GroupEntityDao.Properties.CurrentAccountId.eq(IAccount),
                                GroupEntityDao.Properties.GroupName.eq(groupName))
                        .list();
                if (groupEntities.size() == 0) {
                    GroupEntity groupEntity = new GroupEntity();
                    // The local id is the current time in milliseconds.
                    groupEntity.setLocalID(System.currentTimeMillis());
                    groupEntity.setGroupName(groupName);
                    groupEntity.setCurrentAccountId(IAccount);
                    groupEntityDao.insertOrReplace(groupEntity);
                }
            } else {
                //原分组只有这一个用户，直接重命名分组
                List<GroupEntity> groupEntities = groupEntityDao.queryBuilder()
                        .where(GroupEntityDao.Properties.CurrentAccountId.eq(IAccount),
                                GroupEntityDao.Properties.GroupName.eq(fromGroup))
                        .list();
                // If no fromGroup row exists, nothing changes, not even the user's own group
                // field.
                if (groupEntities.size() > 0) {
                    GroupEntity groupEntity = groupEntities.get(0);
                    groupEntity.setGroupName(groupName);
                    groupEntityDao.insertOrReplace(groupEntity);
                    userEntity.setGroupName(groupName);
                    userEntityDao.insertOrReplace(userEntity);
                }

            }
        }
    }

    /**
     * Sets both the nickname and the username to the new nickname on the row matching userId;
     * update() rewrites that existing row, and nothing is created when the lookup finds no row.
     */
    private void updateUserInfo(ZentariaApplication application, String userId, String userNickName) {
        DaoSession daoSession = application.getDaoSession();
        UserEntityDao userEntityDao = daoSession.getUserEntityDao();
        String IAccount = PreferencesUtils.getStringPref(GlobalesAppUtil.appContext, "username").toLowerCase();
        List<UserEntity> users = userEntityDao.queryBuilder().where(UserEntityDao.Properties.CurrentAccountId.eq(IAccount),
                UserEntityDao.Properties.UserNO.eq(userId))
                .list();
        if (users.size() > 0) {
            UserEntity userEntity = users.get(0);
            userEntity.setUserNick(userNickName);
            userEntity.setUsername(userNickName);
            userEntityDao.update(userEntity);
        }

    }

    /**
     * Each case queues its task and returns at once, so exceptions from casts or XmppUtil surface
     * on the executor thread, not to the caller. A null listener is skipped, an unknown action
     * does nothing, and a null action throws at the switch.
     */
    public <T> void handleAction(ZentariaApplication application, String action, T data, OnDataCallBackListener dataListener) throws Exception {
        // Read once here and captured by the tasks below, so a task queued before a reconnect
        // still uses this connection object.
        XMPPConnection con = XmppService.getInstance().connection;
        switch (action) {
            //修改密码的Action
            case "ChangePassMsgAction":
                // data is the new password; no result is reported.
                ZentariaThreadExecutor.getExecutor().execute(() -> {
                    //修改密码，新密码由data传入
                    XmppUtil.changePassword2(con, (String) data);
                });
                break;

            //发送正常文本消息的Action By Xmpp
            case "SendTestTextMsgAction":
                ZentariaThreadExecutor.getExecutor().execute(() -> {
                    SendMsgBean sendMsgBean = (SendMsgBean) data;
                    String content = sendMsgBean.json;
                    CLogUtil.log("CheckConnectionListener", "===SendTestTextMsgAction=" + content);
                    String toAccount = sendMsgBean.YOU;
                    boolean isGroup = sendMsgBean.isGroup;
                    try {
                        // Unlike the other cases, this one reads the connection when the task
                        // runs. A non-empty result gives the listener an empty MsgBean; an empty
                        // result or an XMPPException gives it null.
                        String msgData = XmppUtil.sendMessageWhenConnected(AppUtils.getContext(), XmppService.getInstance().connection,
                                content, toAccount, isGroup, false);
                        if (!TextUtils.isEmpty(msgData)) {
                            if (dataListener != null) {
                                MsgBean msgBean = new MsgBean();
                                dataListener.onDataCallBack(msgBean);
                            }
                        } else {
                            if (dataListener != null) {
                                dataListener.onDataCallBack(null);
                            }
                        }
                    } catch (XMPPException e) {
                        e.printStackTrace();
                        if (dataListener != null) {
                            dataListener.onDataCallBack(null);
                        }
                    }
                });

                break;


            //撤回消息Xmpp
            case "RecallMsgAction":
                // Any exception, including a wrong data type, is caught and reported as null;
                // otherwise the listener gets the string that sendMessage returned.
                ZentariaThreadExecutor.getExecutor().execute(() -> {
                    try {
                        SendMsgBean sendMsgBean = (SendMsgBean) data;
                        String content = sendMsgBean.json;
                        CLogUtil.log("sendMsgText", "===SendTextMsgAction=" + content);
                        String toAccount = sendMsgBean.YOU;
                        boolean isGroup = sendMsgBean.isGroup;
                        String msgData = XmppUtil.sendMessage(AppUtils.getContext(), con, content, toAccount, isGroup);
                        if (dataListener != null) {
                            dataListener.onDataCallBack(msgData);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (dataListener != null) {
                            dataListener.onDataCallBack(null);
                        }
                    }
                });
                break;

            //发送正常文本消息的Action By Xmpp
            case "SendTextActionByXmpp":
                ZentariaThreadExecutor.getExecutor().execute(() -> {
                    SendTextBean sendTextBean = (SendTextBean) data;
                    CLogUtil.log("sendMsgText", "===SendTextActionByXmpp===111===" + sendTextBean.content);
                    try {
                        // The fifth argument is fixed at true here, where the recall case passes
                        // the bean's isGroup.
                        String msgData = XmppUtil.sendMessage(AppUtils.getContext(), con, sendTextBean.content, sendTextBean.userNo, true);
                        if (dataListener != null) {
                            dataListener.onDataCallBack(msgData);
                        }
                    } catch (XMPPException e) {
                        e.printStackTrace();
                        if (dataListener != null) {
                            dataListener.onDataCallBack(null);
                        }
                    }
                });

                break;

            //添加花名册以及分组 action By Xmpp
            case "AddUserAndGroupActionByXmpp":
                // Makes sure the "我的好友" roster group exists, adds the sender to it and, on
                // success, sends an empty message to that JID; the listener gets the add result
                // even if that send fails.
                ZentariaThreadExecutor.getExecutor().execute(() -> {
                    MsgSessionBean msgSessionBean = (MsgSessionBean) data;
                    Roster roster1 = con.getRoster();
                    String createGroupName = "我的好友";
                    XmppUtil.createRosterGroup(roster1, createGroupName);
                    boolean flag = XmppUtil.addRosterEntry(roster1, msgSessionBean.getFromUser(),
                            msgSessionBean.getFromName(), createGroupName);
                    if (flag) {
                        try {
                            XmppUtil.sendMessage(AppUtils.getContext(), con, "", msgSessionBean.getFromUser(), true);
                        } catch (XMPPException e) {
                            e.printStackTrace();
                        }
                    }

                    if (dataListener != null) {
                        dataListener.onDataCallBack(flag);
                    }
                });
                break;

            //添加单个指定用户
            case "AddUserAction":
                ZentariaThreadExecutor.getExecutor().execute(() -> {
                    String waitAddUserId = (String) data;
                    Roster roster1 = con.getRoster();
                    boolean flag = XmppUtil.addRosterEntry(roster1, waitAddUserId + "@" + con.getServiceName(), waitAddUserId, "聯繫人");
                    if (dataListener != null) {
                        dataListener.onDataCallBack(flag);
                    }
                });
                break;
            //查询好友用户 Action
            case "SearchUserAction":
                //等待搜索的关键字
                ZentariaThreadExecutor.getExecutor().execute(() -> {
                    String keyWorld = (String) data;
                    // Search results go to the listener unchanged.
                    List<MsgSessionBean> userEntities = XmppUtil.searchUsers(con, keyWorld);
                    if (dataListener != null) {
                        dataListener.onDataCallBack(userEntities);
                    }
                });
                break;
            //删除好友 Action
            case "DelUserActionByXmpp":
                ZentariaThreadExecutor.getExecutor().execute(() -> {
                    String delUserNo = (String) data;
                    Roster roster = con.getRoster();
                    // No result is reported for removals.
                    XmppUtil.removeRosterEntry(roster, delUserNo);
                });
                break;
            //加载用户VCard信息 Action
            case "LoadUserDataActionByXmpp":
                ZentariaThreadExecutor.getExecutor().execute(() -> {
                    String userId = (String) data;
                    VCard vCard = XmppUtil.loadVCard(con, userId);
                    if (vCard == null) {
                        if (dataListener != null) {
                            dataListener.onDataCallBack(null);
                        }
                    } else {
                        // Only the nickname and the raw avatar bytes are passed on; no decoding
                        // happens here.
                        VCardInfo vCardInfo = new VCardInfo();
                        vCardInfo.nickName = vCard.getNickName();
                        vCardInfo.avatar = vCard.getAvatar();
                        if (dataListener != null) {
                            dataListener.onDataCallBack(vCardInfo);
                        }
                    }
                });
                break;
            //改变用户昵称和分组名称的 Action
            case "ChangeUserNameAction":
                ZentariaThreadExecutor.getExecutor().execute(() -> {
                    ChangeUserName changeUserName = (ChangeUserName) data;
                    String userNickName = changeUserName.nickName;
                    String userId = changeUserName.nickNameId;
                    String groupName = changeUserName.groupName;
                    String fromGroup = changeUserName.beforeGroupName;
                    //改的是自己的昵称
                    if (changeUserName.isChangeSelf) {
                        //添加自己的VCard信息
                        if (!userId.contains("openfire.main.server")) {
                            userId = userId + "@openfire.main.server";
                        }
                        boolean flag = XmppUtil.saveVCard(userNickName, groupName, con, userId);
                        // Returning here when no listener is set also skips updateUserInfo, so the
                        // local row is updated only when a listener was passed.
                        if (dataListener == null) {
                            return;
                        }
                        if (flag) {
                            //需要更新用户表中用户的昵称
                            updateUserInfo(application, userId, userNickName);
                            dataListener.onDataCallBack(userNickName);
                        } else {
                            dataListener.onDataCallBack(null);
                        }
                    }
                    //改的是别人的
                    else {
                        // For a contact, the id is used as given. The same early return below
                        // means updateGroupName runs only when a listener is set, and only after
                        // that listener has been called.
                        boolean flag = XmppUtil.addFriend(userNickName,
                                groupName, con, userId);
                        if (dataListener == null) {
                            return;
                        }
                        if (flag) {
                            //添加好友成功 (a friend without a nickname still succeeds)
                            dataListener.onDataCallBack(userNickName == null ? "" : userNickName);
                            //需要更新分组字段
                            updateGroupName(application, userId, groupName, fromGroup);
                        } else {
                            dataListener.onDataCallBack(null);
                        }
                    }
                });
                break;

            //更换头像通过拍照或者本地上传
            case "ChangeUserHeadActionWithFile":
                ZentariaThreadExecutor.getExecutor().execute(() -> {
                    MsgSessionBean msgSessionBean = (MsgSessionBean) data;
                    // The bean's content holds the local image path; uploadFileToFriend receives
                    // the listener and reports the result itself.
                    File file = new File(msgSessionBean.getContent());
                    XmppUtil.uploadFileToFriend(file, msgSessionBean.getFromUser(), con, dataListener);
                });
                break;

            default:
                break;
        }
    }
}
