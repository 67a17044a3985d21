/*
 * Runs named database actions for the logged-in account as greenDAO queries and writes. Each
 * action is handed to a shared background executor, and results come back through the caller's
 * listener. handleAction reads the account name from preferences once, lowercases it, and most
 * queries filter on it through a current-account or owner column. Private helpers do the
 * supporting work: converting entities to beans, building outgoing message rows, replacing the
 * conversation-list row after a send, removing duplicate session rows, and rebuilding message
 * beans with sender and recipient details. Outgoing messages go through the XMPP connection held
 * by the service singleton before their rows are written, and unread totals are sent out as local
 * broadcasts.
 */
package com.zentaria.ipebg.meet.db.manager;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zentaria.appnews.chat.ChatActivity;
import com.zentaria.baselib.AppUtils;
import com.zentaria.baselib.CLogUtil;
import com.zentaria.baselib.GlobalesAppUtil;
import com.zentaria.baselib.bean.SendFileResultBean;
import com.zentaria.baselib.utils.ZentariaThreadExecutor;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.baselib.utils.json.JsonUtils;
import com.zentaria.business.bean.AddFriendEntityInfo;
import com.zentaria.business.bean.ChangeUserName;
import com.zentaria.business.bean.ChatQueryBean;
import com.zentaria.business.bean.DelChatAndGroupBean;
import com.zentaria.business.bean.GroupBean;
import com.zentaria.business.bean.MsgBean;
import com.zentaria.business.bean.MsgSessionBean;
import com.zentaria.business.bean.ReceiveFileBean;
import com.zentaria.business.bean.SendMsgBean;
import com.zentaria.business.bean.SendTextBean;
import com.zentaria.business.bean.UserEntityInfo;
import com.zentaria.business.bean.VCardInfo;
import com.zentaria.business.listener.OnDataCallBackListener;
import com.zentaria.business.router.FoxSchemeUtil;
import com.zentaria.business.utils.AvatarUtils;
import com.zentaria.business.utils.UserNameUtil;
import com.zentaria.common.utils.JanToFanUtils;
import com.zentaria.common.utils.TextUtil;
import com.zentaria.common.utils.ToastUtil;
import com.zentaria.common.utils.files.FileUtils;
import com.zentaria.common.views.sortlistview.SortModel;
import com.zentaria.http.bean.CharGroupBean;
import com.zentaria.http.bean.MembersBean;
import com.zentaria.ipebg.meet.ZentariaApplication;
import com.zentaria.ipebg.meet.R;
import com.zentaria.ipebg.meet.db.AddFriendInfoEntity;
import com.zentaria.ipebg.meet.db.ChatGroupEntity;
import com.zentaria.ipebg.meet.db.GroupEntity;
import com.zentaria.ipebg.meet.db.LoginUserListEntity;
import com.zentaria.ipebg.meet.db.MsgEntity;
import com.zentaria.ipebg.meet.db.MsgSessionEntity;
import com.zentaria.ipebg.meet.db.UserEntity;
import com.zentaria.ipebg.meet.service.XmppService;
import com.zentaria.ipebg.meet.service.XmppUtil;
import com.ping.greendao.gen.AddFriendInfoEntityDao;
import com.ping.greendao.gen.ChatGroupEntityDao;
import com.ping.greendao.gen.DaoSession;
import com.ping.greendao.gen.GroupEntityDao;
import com.ping.greendao.gen.LoginUserListEntityDao;
import com.ping.greendao.gen.MsgEntityDao;
import com.ping.greendao.gen.MsgSessionEntityDao;
import com.ping.greendao.gen.UserEntityDao;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.greenrobot.greendao.query.QueryBuilder;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;

/**
 * Holds no state apart from the log tag. Each action's work is handed to the executor from
 * ZentariaThreadExecutor, so listener callbacks run inside those executor tasks, not inside
 * handleAction.
 */
public class FoxDatabaseManager {
	public final String TAG;

	/**
	 * Returns the instance created when the holder class is first loaded. JVM class initialization
	 * makes that creation lazy and happen only once.
	 */
	public static FoxDatabaseManager getInstance() {
		return FoxDatabaseManagerHolder.instance;
	}

	public static class FoxDatabaseManagerHolder {
		public static FoxDatabaseManager instance = new FoxDatabaseManager();
	}

	/**
	 * The constructor is public, so callers can create more instances besides the shared one.
	 * Those instances also hold nothing but the tag.
	 */
	public FoxDatabaseManager() {
		TAG = "FoxDatabaseManager";
	}

	/**
	 * Chooses the work by the action string; an unknown action falls to default and does nothing.
	 * The type expected in data depends on the action (a String, a List of Strings or a bean), and
	 * it is cast without checks inside the task. A wrong type therefore fails on the executor
	 * thread, not in this call.
	 */
	@SuppressWarnings("unchecked")
	public <T> void handleAction(final ZentariaApplication application, String action, final T data, final OnDataCallBackListener listener) throws Exception {
		// Lowercased once here and captured by every task below as the account key for its
		// filters.
		final String username = PreferencesUtils.getStringPref(GlobalesAppUtil.appContext, "username").toLowerCase();
		final DaoSession daoSession = application.getDaoSession();
		// Without a session nothing is queued and the listener is never called.
		if (daoSession == null) {
			return;
		}
		switch (action) {
		case "LoadChatGroupAction":// 查询所有群组信息
			ZentariaThreadExecutor.getExecutor().execute(() -> {
				ChatGroupEntityDao chatGroupEntityDao = daoSession.getChatGroupEntityDao();
				// Filters groups by Owner equal to the account. An empty table yields an empty
				// list passed to the listener, not null.
				QueryBuilder<ChatGroupEntity> qbb = chatGroupEntityDao.queryBuilder().where(ChatGroupEntityDao.Properties.Owner.eq(username));
				List<ChatGroupEntity> list = qbb.list();
				List<CharGroupBean> datas = convertChatGroupEntityList(list);
				if (listener != null) {
					listener.onDataCallBack(datas);
				}
			});
			break;
		case "LoadUserGroupAction": {// 查询所有群组
			ZentariaThreadExecutor.getExecutor().execute(() -> {
				GroupEntityDao groupDao = daoSession.getGroupEntityDao();
				List<GroupEntity> list = groupDao.queryBuilder().where(GroupEntityDao.Properties.CurrentAccountId.eq(username)).list();
				List<GroupBean> groupList = new ArrayList<>();
				for (int i = 0; i < list.size(); i++) {
					GroupEntity group = list.get(i);
					GroupBean groupBean = new GroupBean();
					// The id handed back is the local numeric id turned into a string, not a room
					// id. Only the id and the name are filled in.
					groupBean.setGroupId(String.valueOf(group.getLocalID()));
					groupBean.setGroupName(group.getGroupName());
					groupList.add(groupBean);
				}
				if (listener != null) {
					listener.onDataCallBack(groupList);
				}
			});
			break;
		}
		case "LoadUserInfoAction":// 查询登录人的个人信息
			ZentariaThreadExecutor.getExecutor().execute(() -> {
				LoginUserListEntityDao dao = daoSession.getLoginUserListEntityDao();
				List<LoginUserListEntity> list = dao.queryBuilder().where(LoginUserListEntityDao.Properties.Username.eq(username)).list();
				// Only the first matching login row is used. With no row the listener receives
				// null, so callers must handle a null result.
				if (list.size() > 0) {
					LoginUserListEntity userEntity = list.get(0);
					UserEntityInfo userDataInfo = new UserEntityInfo();
					userDataInfo.setUserId(userEntity.getUsername());
					userDataInfo.setUserNick(userEntity.getUserName());
					if (listener != null) {
						listener.onDataCallBack(userDataInfo);
					}
				} else if (listener != null) {
					listener.onDataCallBack(null);
				}
			});
			break;
		case "LoadUserDataAction":// 根据用户userno来查询userinfo
			ZentariaThreadExecutor.getExecutor().execute(() -> {
				// data must be the user number string. The result is a list with duplicates
				// removed by user number, and it may be empty.
				String userNO = (String) data;
				UserEntityDao userEntityDao = daoSession.getUserEntityDao();
				QueryBuilder<UserEntity> qbb = userEntityDao.queryBuilder().where(UserEntityDao.Properties.CurrentAccountId.eq(username), UserEntityDao.Properties.UserNO.eq(userNO));
				List<UserEntity> list = qbb.list();
				List<UserEntityInfo> datas = convertUserEntityList(list);
				if (listener != null) {
					listener.onDataCallBack(datas);
				}
			});
			break;
		case "LoadUserDataByMsgIdAction":// 根据msgid来查询userinfo
			ZentariaThreadExecutor.getExecutor().execute(() -> {
				// This is a two-step lookup: first the message by id, then the contact whose user
				// number equals the message's sender. The listener is called only when both steps
				// find a row. A missing message, an empty sender or an unknown contact produces no
				// callback at all.
				QueryBuilder<MsgEntity> qb = daoSession.getMsgEntityDao().queryBuilder().where(MsgEntityDao.Properties.CurrentAccountId.eq(username), MsgEntityDao.Properties.MsgId.eq((String) data));
				List<MsgEntity> list = qb.list();
				if (list.size() > 0) {
					String fromUser = list.get(0).getFromUser();
					if (!TextUtils.isEmpty(fromUser)) {
						UserEntityDao userEntityDao = daoSession.getUserEntityDao();
						QueryBuilder<UserEntity> qbb = userEntityDao.queryBuilder().where(UserEntityDao.Properties.CurrentAccountId.eq(username), UserEntityDao.Properties.UserNO.eq(fromUser));
						List<UserEntity> userList = qbb.list();
						List<UserEntityInfo> datas = convertUserEntityList(userList);
						if (datas.size() > 0) {
							if (listener != null) {
								listener.onDataCallBack(datas.get(0));
							}
						}
					}
				}

			});
			break;
		case "LoadUserFriendHistoryDataAction":// 查询加好友历史记录
			ZentariaThreadExecutor.getExecutor().execute(() -> {
				AddFriendInfoEntityDao addHistoryListDao = daoSession.getAddFriendInfoEntityDao();
				UserEntityDao userEntityDao = daoSession.getUserEntityDao();
				QueryBuilder<AddFriendInfoEntity> qb = addHistoryListDao.queryBuilder().where(AddFriendInfoEntityDao.Properties.CurrentAccountId.eq(username));
				List<AddFriendInfoEntity> addFriendInfoEntityList = qb.list();
				// Each history row is enriched from the contact table by
				// convertAddFriendInfoEntityList, which runs one extra query per row.
				List<AddFriendEntityInfo> result = convertAddFriendInfoEntityList(addFriendInfoEntityList, userEntityDao);
				if (listener != null) {
					listener.onDataCallBack(result);
				}
			});
			break;
		case "LoadUserFriendDataAction":// 查询好友用户信息
			ZentariaThreadExecutor.getExecutor().execute(() -> {
				GroupEntityDao groupDao = daoSession.getGroupEntityDao();
				List<GroupEntity> list = groupDao.queryBuilder().where(GroupEntityDao.Properties.CurrentAccountId.eq(username)).list();
				List<UserEntityInfo> all = new ArrayList<>();
				// Collects contacts group by group. A contact whose group name matches no stored
				// group is left out. Duplicates are removed only within each group's list, so a
				// user number found under two group names appears twice in all.
				for (int i = 0; i < list.size(); i++) {
					String groupName = list.get(i).getGroupName();
					UserEntityDao dao = daoSession.getUserEntityDao();
					QueryBuilder<UserEntity> qb = dao.queryBuilder().where(UserEntityDao.Properties.GroupName.eq(groupName), UserEntityDao.Properties.CurrentAccountId.eq(username));
					List<UserEntity> userEntityList = qb.list();
					List<UserEntityInfo> result = convertUserEntityList(userEntityList);
					all.addAll(result);
				}
				listener.onDataCallBack(all);
			});
			break;
		case "DelUserAction":// 删除用户
			ZentariaThreadExecutor.getExecutor().execute(() -> {
				String userNO = (String) data;
				UserEntityDao dao = daoSession.getUserEntityDao();
				MsgEntityDao msgEntityDao = daoSession.getMsgEntityDao();
				MsgSessionEntityDao msgSessionEntityDao = daoSession.getMsgSessionEntityDao();
				// Deletes the contact row, then the message rows and the session rows whose sender
				// is that user number, all within this account. These are three separate
				// transactions, not one. The listener then receives null.
				QueryBuilder<UserEntity> qb = dao.queryBuilder().where(UserEntityDao.Properties.CurrentAccountId.eq(username), UserEntityDao.Properties.UserNO.eq(userNO));
				List<UserEntity> ensList = qb.list();
				if (ensList.size() > 0) {
					dao.deleteInTx(ensList);
				}

				QueryBuilder<MsgEntity> msgqb = msgEntityDao.queryBuilder().where(MsgEntityDao.Properties.CurrentAccountId.eq(username), MsgEntityDao.Properties.FromUser.eq(userNO));
				List<MsgEntity> msgEnsList = msgqb.list();
				if (msgEnsList.size() > 0) {
					msgEntityDao.deleteInTx(msgEnsList);
				}

				QueryBuilder<MsgSessionEntity> msgsessionqb = msgSessionEntityDao.queryBuilder().where(MsgSessionEntityDao.Properties.CurrentAccountId.eq(username), MsgSessionEntityDao.Properties.FromUser.eq(userNO));
				List<MsgSessionEntity> msgSessionEnsList = msgsessionqb.list();
				if (msgSessionEnsList.size() > 0) {
					msgSessionEntityDao.deleteInTx(msgSessionEnsList);
				}
				if (listener != null) {
					listener.onDataCallBack(null);
				}
			});
			break;
		case "SearchChatAction":// 搜多聊天
			ZentariaThreadExecutor.getExecutor().execute(() -> {
				List<MsgSessionBean> list = new ArrayList<>();
				String search = (String) data;
				// The search term is bound as a parameter and wrapped in % wildcards, so a match
				// anywhere in CONTENT counts; % or _ typed by the user still act as LIKE
				// wildcards. The LEFT JOIN keeps messages whose sender has no contact row, with a
				// null name column.
				String sql = "SELECT t1.FROM_USER,t2.USERNAME,t1.TYPE,t1.DATE,t1.CONTENT,t1.CURRENT_ACCOUNT_ID,t1.MSG_ID FROM MSG_ENTITY t1 LEFT JOIN USER_ENTITY t2 ON t1.FROM_USER = t2.USER_NO WHERE t1.CURRENT_ACCOUNT_ID=? AND t1.CONTENT LIKE ? ORDER BY T1.DATE DESC";
				Cursor c = null;
				try {
					c = daoSession.getDatabase().rawQuery(sql, new String[]{username, "%" + search + "%"});
					if (c.moveToFirst()) {
						do {
							MsgSessionBean chatBean = new MsgSessionBean();
							chatBean.setFromUser(c.getString(0));
							chatBean.setFromName(c.getString(1));
							chatBean.setType(c.getString(2));
							chatBean.setTime(c.getString(3));
							chatBean.setContent(c.getString(4));
							chatBean.setCurrentAccountId(c.getString(5));
							chatBean.setId(c.getString(6));
							list.add(chatBean);
						} while (c.moveToNext());
					}
				} catch (Exception e) {
					// A query error is only logged. Any rows read before the error are still named
					// and returned below.
					e.printStackTrace();
				} finally {
					if (c != null) {
						c.close();
					}
				}

				UserEntityDao dao = daoSession.getUserEntityDao();
				ChatGroupEntityDao dao3 = daoSession.getChatGroupEntityDao();
				for (MsgSessionBean item : list) {
					String fromUser = item.getFromUser();
					if (fromUser.contains("@conference.")) {
						String roomId = fromUser.split("@conference")[0];
						QueryBuilder<ChatGroupEntity> qb = dao3.queryBuilder().where(ChatGroupEntityDao.Properties.RoomId.eq(roomId));
						List<ChatGroupEntity> ens = qb.list();
						if (ens.size() > 0) {
							item.setFromName(ens.get(0).getName());
						}
					} else {
						// For one-to-one senders, when a contact row exists, its username and
						// nickname replace the name that came from the join.
						QueryBuilder<UserEntity> qb = dao.queryBuilder().where(UserEntityDao.Properties.CurrentAccountId.eq(username), UserEntityDao.Properties.UserNO.eq(fromUser));
						List<UserEntity> userList = qb.list();
						if (userList.size() > 0) {
							UserEntity userEntity = userList.get(0);
							item.setFromName(userEntity.getUsername());
							item.setFromNickName(userEntity.getUserNick());
						}
					}
				}
				if (listener != null) {
					listener.onDataCallBack(list);
				}
			});
			break;
		case "SearchChatUserAction":// 搜多联系人
			ZentariaThreadExecutor.getExecutor().execute(() -> {
				String search = (String) data;
				// Text containing Chinese characters is passed through JanToFanUtils.toTraditional
				// before matching.
				if (TextUtil.containsChinese(search)) {
					search = JanToFanUtils.toTraditional(search);
				}
				UserEntityDao dao = daoSession.getUserEntityDao();
				QueryBuilder<UserEntity> qb = dao.queryBuilder().where(UserEntityDao.Properties.CurrentAccountId.eq(username), UserEntityDao.Properties.UserNO.like("%" + search + "%"));
				List<UserEntity> userList = qb.list();
				QueryBuilder<UserEntity> qb2 = dao.queryBuilder().where(UserEntityDao.Properties.CurrentAccountId.eq(username), UserEntityDao.Properties.Username.like("%" + search + "%"));
				// Two LIKE queries, one on user number and one on username, are concatenated. A
				// contact matching both appears twice in userList, and convertUserEntityList's
				// de-duplication by user number reduces it to one.
				userList.addAll(qb2.list());
				List<UserEntityInfo> datas = convertUserEntityList(userList);
				if (listener != null) {
					listener.onDataCallBack(datas);
				}
			});
			break;
		case "ClearChatCacheAction":// 清空聊天记录
			ZentariaThreadExecutor.getExecutor().execute(() -> {
				MsgEntityDao msgEntityDao = daoSession.getMsgEntityDao();
				MsgSessionEntityDao msgSessionEntityDao = daoSession.getMsgSessionEntityDao();
				// Clears both tables entirely, with no filter by account, and sends no callback.
				msgEntityDao.deleteAll();
				msgSessionEntityDao.deleteAll();
			});
			break;
		case "DelChatAction":// 删除聊天(多个)
			ZentariaThreadExecutor.getExecutor().execute(() -> {
				List<String> ens = (List<String>) data;
				MsgSessionEntityDao msgSessionEntityDao = daoSession.getMsgSessionEntityDao();
				// data is a list of session primary keys, deleted in one transaction. No callback
				// is made.
				msgSessionEntityDao.deleteByKeyInTx(ens);
			});
			break;
		case "DelChatAndGroupAction": {// 删除群组消息
			ZentariaThreadExecutor.getExecutor().execute(() -> {
				DelChatAndGroupBean delChat = (DelChatAndGroupBean) data;
				boolean isGroupMaster = delChat.isGroupOwner;
				String roomId = delChat.groupId;
				int index = delChat.index;
				try {
					MsgEntityDao msgEntityDao = daoSession.getMsgEntityDao();
					MsgSessionEntityDao msgSessionEntityDao = daoSession.getMsgSessionEntityDao();
					// The room id is expanded to the full conference address so it matches
					// FROM_USER. The message and session deletes below are not limited to this
					// account.
					String jid = roomId + "@conference.openfire.main.server";
					QueryBuilder<MsgEntity> qb = msgEntityDao.queryBuilder().where(MsgEntityDao.Properties.FromUser.eq(jid));
					List<MsgEntity> ens = qb.list();
					msgEntityDao.deleteInTx(ens);

					QueryBuilder<MsgSessionEntity> qb2 = msgSessionEntityDao.queryBuilder().where(MsgSessionEntityDao.Properties.FromUser.eq(jid));
					List<MsgSessionEntity> ens2 = qb2.list();
					msgSessionEntityDao.deleteInTx(ens2);
					// A toast reports whether the deletes succeeded. The callback below is sent in
					// either case.
					ToastUtil.showShortToast(application.getString(R.string.del_success));
				} catch (Exception e) {
					ToastUtil.showShortToast(application.getString(R.string.del_fail));
				}
				// index 1 only reports 'deleteGroup2'. Otherwise, a group owner also loses the
				// local group row keyed by room id and receives 'deleteGroup', while a member
				// receives 'deleteAccount'. Callers tell these outcomes apart by the string.
				if (index == 1) {
					if (listener != null) {
						listener.onDataCallBack("deleteGroup2");
					}
				} else {
					if (isGroupMaster) {
						ChatGroupEntityDao dao = daoSession.getChatGroupEntityDao();
						dao.deleteByKey(roomId);
						if (listener != null) {
							listener.onDataCallBack("deleteGroup");
						}
					} else {
						if (listener != null) {
							listener.onDataCallBack("deleteAccount");
						}
					}
				}
			});
			break;
		}
		case "DelChatByUserAction": {// 删除与指定用户的消息
			ZentariaThreadExecutor.getExecutor().execute(() -> {
				List<MsgSessionBean> list = (List<MsgSessionBean>) data;
				MsgEntityDao msgEntityDao = daoSession.getMsgEntityDao();
				MsgSessionEntityDao msgSessionEntityDao = daoSession.getMsgSessionEntityDao();
				// For each session bean, deletes that sender's messages in this account, then
				// deletes the session row by the bean's id. No callback is made.
				for (MsgSessionBean item : list) {
					String from = item.getFromUser();
					QueryBuilder<MsgEntity> qb = msgEntityDao.queryBuilder().where(MsgEntityDao.Properties.CurrentAccountId.eq(username), MsgEntityDao.Properties.FromUser.eq(from));
					List<MsgEntity> ens = qb.list();
					msgEntityDao.deleteInTx(ens);

					msgSessionEntityDao.deleteByKey(item.getId());
				}

			});
			break;
		}
		case "DelMsgAction":// 删除某个消息
			ZentariaThreadExecutor.getExecutor().execute(() -> {
				List<String> ens = (List<String>) data;
				MsgEntityDao msgEntityDao = daoSession.getMsgEntityDao();
				// data is a list of keys passed to deleteByKeyInTx, so all of them go in one
				// transaction. No callback is made.
				msgEntityDao.deleteByKeyInTx(ens);
			});
			break;
		case "UpdateGroupNameAction": {// 更新群组名称
			ZentariaThreadExecutor.getExecutor().execute(() -> {
				GroupBean groupBean = (GroupBean) data;
				String oldgroupName = groupBean.getOldGroupName();
				String longJid = groupBean.getGroupId();
				String newgroupName = groupBean.getGroupName();

				ChatGroupEntityDao dao = daoSession.getChatGroupEntityDao();
				// This rename runs in two passes. The owned row matching the old name is fetched
				// first. Then every group row whose room id equals the bean's group id is renamed,
				// and finally the first owned row with the old name is renamed as well.
				QueryBuilder<ChatGroupEntity> qb = dao.queryBuilder().where(ChatGroupEntityDao.Properties.Owner.eq(username), ChatGroupEntityDao.Properties.Name.eq(oldgroupName));
				List<ChatGroupEntity> list = qb.list();

				ChatGroupEntityDao chatgroupdao = daoSession.getChatGroupEntityDao();
				List<ChatGroupEntity> chatGroupList = chatgroupdao.queryBuilder().where(ChatGroupEntityDao.Properties.RoomId.eq(longJid)).list();
				for (ChatGroupEntity item : chatGroupList) {
					item.setName(newgroupName);
					dao.update(item);
				}

				if (list != null && list.size() > 0) {
					ChatGroupEntity entity = list.get(0);
					entity.setName(newgroupName);
					dao.update(entity);
				}
				if (listener != null) {
					listener.onDataCallBack(null);
				}
			});
			break;
		}
		case "UpdateUserNameAction": {// 更新好友的备注
			ZentariaThreadExecutor.getExecutor().execute(() -> {
				ChangeUserName changeUserName = (ChangeUserName) data;
				String nickName = changeUserName.nickName;
				String nickNameId = changeUserName.nickNameId;

				UserEntityDao dao = daoSession.getUserEntityDao();
				// The remark is written into the contact's username column, on the first matching
				// row only. No callback is made.
				QueryBuilder<UserEntity> qb = dao.queryBuilder().where(UserEntityDao.Properties.UserNO.eq(nickNameId), UserEntityDao.Properties.CurrentAccountId.eq(username));
				List<UserEntity> ens = qb.list();
				if (ens != null && ens.size() > 0) {
					ens.get(0).setUsername(nickName);
					dao.update(ens.get(0));
				}
			});
			break;
		}
		case "UpdateMsgFileAction": {// 更新地址文件路径
			ZentariaThreadExecutor.getExecutor().execute(() -> {
				SendMsgBean sendMsgBean = (SendMsgBean) data;
				String msgNewId = sendMsgBean.msgId;
				String filePath = sendMsgBean.filePath;
				String sendType = sendMsgBean.json;
				MsgEntityDao msgEntityDao = daoSession.getMsgEntityDao();
				QueryBuilder<MsgEntity> qb = msgEntityDao.queryBuilder().where(MsgEntityDao.Properties.MsgId.eq(msgNewId), MsgEntityDao.Properties.CurrentAccountId.eq(username));
				List<MsgEntity> ens = qb.list();
				if (ens != null && ens.size() > 0) {
					MsgEntity msgEntity = ens.get(0);
					// When the bean's json field is 'IncludeFullPath', the path is stored as
					// given. Otherwise it is prefixed with FileUtils.juhuiPath. The value lives in
					// bak1, which getFromYOUMsgBean and LoadMsgById read back as the file path.
					if (!TextUtils.isEmpty(sendType) && "IncludeFullPath".equals(sendType)) {
						msgEntity.setBak1(filePath);
					} else {
						msgEntity.setBak1(FileUtils.juhuiPath + filePath);
					}
					msgEntityDao.update(msgEntity);
				}
			});
			break;
		}
		case "ResetUnReadMsgAction": {// 重置未读消息数
			ZentariaThreadExecutor.getExecutor().execute(() -> {
				ChatQueryBean chatQueryBean = (ChatQueryBean) data;
				String fromUser = chatQueryBean.fromUser;
				String systemMsgType = chatQueryBean.systemMsgType;
				MsgSessionEntityDao msgSessionEntityDao = daoSession.getMsgSessionEntityDao();

				List<MsgSessionEntity> msgSessionList;
				// With a system message type, only this sender's sessions whose content contains
				// that type are cleared. Without one, all of the sender's sessions are cleared.
				if (TextUtils.isEmpty(systemMsgType)) {
					QueryBuilder<MsgSessionEntity> sessionQueryBuilder = msgSessionEntityDao.queryBuilder().where(MsgSessionEntityDao.Properties.FromUser.eq(fromUser), MsgSessionEntityDao.Properties.CurrentAccountId.eq(username));
					msgSessionList = sessionQueryBuilder.list();
				} else {
					QueryBuilder<MsgSessionEntity> sessionQueryBuilder = msgSessionEntityDao.queryBuilder().where(MsgSessionEntityDao.Properties.FromUser.eq(fromUser), MsgSessionEntityDao.Properties.Content.like("%" + systemMsgType + "%"), MsgSessionEntityDao.Properties.CurrentAccountId.eq(username));
					msgSessionList = sessionQueryBuilder.list();
				}
				for (MsgSessionEntity msgSessionEntity : msgSessionList) {
					String notReadCount = msgSessionEntity.getNotReadCount();
					// Rows already at empty or '0' are skipped, so they are not written again.
					if (TextUtils.isEmpty(notReadCount) || "0".equals(notReadCount)) {

					} else {
						msgSessionEntity.setNotReadCount("0");
						msgSessionEntityDao.update(msgSessionEntity);
					}
				}
				// The total is recomputed from every session whose count is not '0'; NULL counts
				// fail the SQL comparison and are left out. A count that does not parse, such as
				// an empty string, is logged and adds nothing. For example, rows '2', '' and '5'
				// give 7.
				QueryBuilder<MsgSessionEntity> msgSessionQueryBuilder = msgSessionEntityDao.queryBuilder().where(MsgSessionEntityDao.Properties.NotReadCount.notEq("0"), MsgSessionEntityDao.Properties.CurrentAccountId.eq(username));
				List<MsgSessionEntity> msgSessionEntityList = msgSessionQueryBuilder.list();
				int count = 0;
				for (int i = 0; i < msgSessionEntityList.size(); i++) {
					MsgSessionEntity msgSessionEntity = msgSessionEntityList.get(i);
					try {
						count += Integer.parseInt(msgSessionEntity.getNotReadCount());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The total goes out as a local broadcast. The action string also serves as the
				// key of its int extra.
				Intent intent = new Intent("com.android.qq.msgoper.unread");
				intent.putExtra("com.android.qq.msgoper.unread", count);
				LocalBroadcastManager.getInstance(GlobalesAppUtil.appContext).sendBroadcast(intent);
			});
			break;
		}
		case "LoadServerMsgId": {// 根据serverMsgId 查询本地msgId
			ZentariaThreadExecutor.getExecutor().execute(() -> {
				String serverMsgId = (String) data;
				MsgEntityDao msgEntityDao = daoSession.getMsgEntityDao();
				// Finds the row whose bak5 equals the given id and returns that row's msgId.
				// UpdateMsgAction stores the replaced row's id in bak5 of the new row. With no
				// match, the input id is returned unchanged.
				QueryBuilder<MsgEntity> qb = msgEntityDao.queryBuilder().where(MsgEntityDao.Properties.Bak5.eq(serverMsgId), MsgEntityDao.Properties.CurrentAccountId.eq(username));
				List<MsgEntity> list = qb.list();
				if (list != null && list.size() > 0) {
					MsgEntity entity = list.get(0);
					listener.onDataCallBack(entity.getMsgId());
				} else {
					listener.onDataCallBack(serverMsgId);
				}
			});
			break;
		}
		case "LoadChatAction":// 显示聊天 0-15
			ZentariaThreadExecutor.getExecutor().execute(() -> {
				ChatQueryBean chatQueryBean = (ChatQueryBean) data;
				String fromUser = chatQueryBean.fromUser;
				int offset = chatQueryBean.offset;
				boolean isGroup = chatQueryBean.ifGroup;
				String IAccount = chatQueryBean.IAccount;
				String systemMsgType = chatQueryBean.systemMsgType;
				List<MsgBean> messages = new ArrayList<>();
				MsgEntityDao msgEntityDao = daoSession.getMsgEntityDao();
				UserEntityDao userEntityDao = daoSession.getUserEntityDao();
				QueryBuilder<UserEntity> qb = null;
				// myEntity is built in memory from the given account and the saved avatar
				// preference, and it is not stored here. It fills the 'to' fields of each bean.
				UserEntity myEntity = new UserEntity();
				myEntity.setUserNO(IAccount);
				myEntity.setHeadimgStr(PreferencesUtils.getStringPref(AppUtils.getContext(), "headImg"));
				qb = userEntityDao.queryBuilder().where(UserEntityDao.Properties.UserNO.eq(fromUser), UserEntityDao.Properties.CurrentAccountId.eq(username));
				List<UserEntity> userEntityList = qb.list();
				UserEntity fromEntity;
				// An unknown sender gets a placeholder with an empty username, so name resolution
				// still receives a non-null value.
				if (userEntityList != null && userEntityList.size() > 0) {
					fromEntity = userEntityList.get(0);
				} else {
					fromEntity = new UserEntity();
					fromEntity.setUserNO(fromUser);
					fromEntity.setUsername("");
				}

				List<MsgEntity> list;
				if (TextUtils.isEmpty(systemMsgType)) {
					// Server and admin addresses go through a raw query. It also excludes content
					// containing the closing bracket character, which MsgListAction treats as the
					// end of a system title.
					if (!fromUser.equals("admin@openfire.main.server") && !fromUser.equals("openfire.main.server")) {
						// Pages 15 rows at a time, newest first by the DATE string, after skipping
						// offset rows. For example, offset 15 returns the 16th to 30th newest.
						QueryBuilder<MsgEntity> qb2 = msgEntityDao.queryBuilder().where(MsgEntityDao.Properties.FromUser.eq(fromUser), MsgEntityDao.Properties.ToUser.eq(IAccount), MsgEntityDao.Properties.CurrentAccountId.eq(username)).orderDesc(MsgEntityDao.Properties.Date).offset(offset).limit(15);
						list = qb2.list();
					} else {
						String queryStr = " where FROM_USER='" + fromUser + "' and CURRENT_ACCOUNT_ID='" + username + "' and TO_USER = " + "'" + IAccount + "'" + " and CONTENT not like '%】%' order by DATE desc limit 15 offset " + offset;
						list = msgEntityDao.queryRaw(queryStr, null);
					}
				} else {
					// With a system type, only messages whose content contains that type are
					// paged.
					QueryBuilder<MsgEntity> qb2 = msgEntityDao.queryBuilder().where(MsgEntityDao.Properties.FromUser.eq(fromUser), MsgEntityDao.Properties.ToUser.eq(IAccount), MsgEntityDao.Properties.Content.like("%" + systemMsgType + "%"), MsgEntityDao.Properties.CurrentAccountId.eq(username)).orderDesc(MsgEntityDao.Properties.Date).offset(offset).limit(15);
					list = qb2.list();
				}

				// The page is walked backwards, so the callback list runs from oldest to newest.
				for (int i = list.size() - 1; i >= 0; i--) {
					MsgEntity msgEntity = list.get(i);
					MsgBean resultBean = getFromYOUMsgBean(application, userEntityDao, fromEntity, myEntity, msgEntity, username, isGroup);
					messages.add(resultBean);
				}
				if (listener != null) {
					listener.onDataCallBack(messages);
				}
			});
			break;
		case "AddUserAndGroupAction": {// 更新会话
			ZentariaThreadExecutor.getExecutor().execute(() -> {
				MsgSessionBean item = (MsgSessionBean) data;
				MsgSessionEntityDao msgSessionEntityDao = daoSession.getMsgSessionEntityDao();

				MsgSessionEntity msgSessionEntity = new MsgSessionEntity();
				msgSessionEntity.setIsdispose(item.getIsdispose());
				msgSessionEntity.setCurrentAccountId(item.getCurrentAccountId());
				msgSessionEntity.setContent(item.getContent());
				msgSessionEntity.setFromUser(item.getFromUser());
				msgSessionEntity.setNotReadCount(item.getNotReadCount());
				msgSessionEntity.setTime(item.getTime());
				msgSessionEntity.setType(item.getType());
				msgSessionEntity.setId(item.getId());
				// update writes by the bean's id and adds no row. The id must therefore belong to
				// a session row that already exists.
				msgSessionEntityDao.update(msgSessionEntity);

				if (listener != null) {
					listener.onDataCallBack(null);
				}
			});
			break;
		}
		case "UpdateChatAction": {// 撤回消息
			ZentariaThreadExecutor.getExecutor().execute(() -> {
				MsgEntityDao msgEntityDao = daoSession.getMsgEntityDao();
				MsgBean msgBean = (MsgBean) data;
				QueryBuilder<MsgEntity> queryBuilder = msgEntityDao.queryBuilder().where(MsgEntityDao.Properties.MsgId.eq(msgBean.getMsgId()), MsgEntityDao.Properties.CurrentAccountId.eq(username));
				List<MsgEntity> list = queryBuilder.list();
				if (list.size() > 0) {
					MsgEntity msgEntity = list.get(0);
					// isRecall takes the old isComing value, then isComing becomes 2.
					// getFromYOUMsgBean reports a message as recalled when isRecall is 1. For
					// example, a row with isComing 1 ends as isComing 2 with isRecall 1. No
					// callback is made when no row matches.
					msgEntity.setIsRecall(msgEntity.getIsComing());

					msgEntity.setIsComing(2);
					msgEntityDao.insertOrReplace(msgEntity);
					if (listener != null) {
						listener.onDataCallBack(null);
					}
				}
			});
			break;
		}
		case "SaveGroupInfo": // 保存群组信息
			ZentariaThreadExecutor.getExecutor().execute(() -> {
				GroupBean groupBean = (GroupBean) data;
				ChatGroupEntityDao chatGroupEntityDao = daoSession.getChatGroupEntityDao();
				ChatGroupEntity chatGroupEntity = new ChatGroupEntity();
				chatGroupEntity.setRoomId(groupBean.getGroupId());
				chatGroupEntity.setName(groupBean.getGroupName());
				chatGroupEntity.setOwner(username);
				// DelChatAndGroupAction deletes from this table using the room id as the key.
				// Saving the same room again therefore replaces its row, name and owner included.
				chatGroupEntityDao.insertOrReplaceInTx(chatGroupEntity);
			});
			break;
		case "UpdateMsgAction": {// 发送消息后更新数据
			ZentariaThreadExecutor.getExecutor().execute(() -> {
				SendMsgBean sendMsgBean = (SendMsgBean) data;
				String oldMsgId = sendMsgBean.msgId;
				SendFileResultBean.RecordBean record = sendMsgBean.record;
				String YOU = sendMsgBean.YOU;
				String IAccount = sendMsgBean.IAccount;
				boolean isGroup = sendMsgBean.isGroup;
				String time = sendMsgBean.time;
				MsgEntityDao msgEntityDao = daoSession.getMsgEntityDao();
				// Sends an uploaded file or voice record. On success, the locally stored
				// placeholder row is replaced by a row keyed by the id returned from sending.
				QueryBuilder<MsgEntity> qb = msgEntityDao.queryBuilder().where(MsgEntityDao.Properties.MsgId.eq(oldMsgId), MsgEntityDao.Properties.CurrentAccountId.eq(username)).offset(0).limit(15);
				List<MsgEntity> oldMsgEntityList = qb.list();
				String msgType;
				// The old row's type decides between voice and file; any other or missing type
				// counts as file.
				if (oldMsgEntityList.size() > 0 && oldMsgEntityList.get(0).getType() != null && oldMsgEntityList.get(0).getType().equals("msg_type_voice")) {
					msgType = "msg_type_voice";
				} else {
					msgType = "msg_type_file";
				}

				// The record's JSON is wrapped between '#30#' and '#', for example '#30#{...}#'.
				// updateSession strips these markers to parse the JSON back.
				String sendType = "#30#" + JsonUtils.toJson2(record) + "#";
				CLogUtil.log("sendMsgText", "===SendTextMsgAction===111===" + sendType);
				try {
					String msgJid = XmppUtil.sendMessage(AppUtils.getContext(), XmppService.getInstance().connection, sendType, YOU, isGroup);
					// An empty returned id means nothing is stored and no callback is made.
					if (!TextUtils.isEmpty(msgJid)) {
						// 发送的消息
						MsgEntity newMsgEntity = getChatInfoTo(time, msgJid, sendType, msgType, YOU, IAccount, username);
						// When an old row exists, it is deleted. The new row takes over its file
						// and thumbnail paths and keeps the old id in bak5, and a broadcast
						// carries the new id and date. Without an old row, the message is inserted
						// and a full MsgBean is returned instead.
						if (oldMsgEntityList.size() > 0) {
							MsgEntity oldEntity = oldMsgEntityList.get(0);
							msgEntityDao.delete(oldEntity);
							newMsgEntity.setMsgId(msgJid);
							newMsgEntity.setBak1(oldEntity.getBak1());
							newMsgEntity.setBak2(oldEntity.getBak2());
							newMsgEntity.setBak5(oldEntity.getMsgId());
							msgEntityDao.insertOrReplace(newMsgEntity);
							notifyUpdateMsgAction(newMsgEntity.getMsgId(), newMsgEntity.getDate());
						} else {
							msgEntityDao.insert(newMsgEntity);
							// 准备好个人头像返回
							UserEntityDao userEntityDao = daoSession.getUserEntityDao();
							UserEntity myEntity = new UserEntity();
							myEntity.setUserNO(IAccount);
							myEntity.setHeadimgStr(PreferencesUtils.getStringPref(AppUtils.getContext(), "headImg"));
							QueryBuilder<UserEntity> qb3 = userEntityDao.queryBuilder().where(UserEntityDao.Properties.UserNO.eq(YOU), UserEntityDao.Properties.CurrentAccountId.eq(username));
							List<UserEntity> userEntityList = qb3.list();
							UserEntity fromEntity = null;
							if (userEntityList != null && userEntityList.size() > 0) {
								fromEntity = userEntityList.get(0);
							} else {
								fromEntity = new UserEntity();
								fromEntity.setUserNO(YOU);
								fromEntity.setUsername("");
							}
							MsgBean resultBean = getFromYOUMsgBean(application, userEntityDao, fromEntity, myEntity, newMsgEntity, username, isGroup);
							if (listener != null) {
								listener.onDataCallBack(resultBean);
							}
						}
						// msgType must be set before updateSession, which picks the session's
						// label from it.
						sendMsgBean.msgType = msgType;
						// Runs only when sending returned an id; an XMPPException removes the
						// pending row, reports the failure and leaves the session untouched.
						updateSession(sendMsgBean, newMsgEntity.getMsgId(), sendType, time, daoSession, username);
					}
				} catch (XMPPException e) {
					e.printStackTrace();
					// The pending row is found by oldMsgId, the id under which the caller stored
					// it before sending.
					delMsgBySendXmppFail(msgEntityDao, oldMsgId, username, listener);
				}
			});
			break;
		}
		case "LoadMsgById":
			ZentariaThreadExecutor.getExecutor().execute(() -> {
				String msgId = (String) data;
				MsgEntityDao msgEntityDao = daoSession.getMsgEntityDao();
				QueryBuilder<MsgEntity> qb = msgEntityDao.queryBuilder().where(MsgEntityDao.Properties.MsgId.eq(msgId), MsgEntityDao.Properties.CurrentAccountId.eq(username)).offset(0).limit(15);
				List<MsgEntity> entities = qb.list();
				if (entities.size() > 0) {
					MsgEntity entity = entities.get(0);
					// Returns the stored file path (bak1). Nothing is sent back when no row
					// matches.
					listener.onDataCallBack(entity.getBak1());
				}
			});
			break;
		case "SendTextMsgAction":
			ZentariaThreadExecutor.getExecutor().execute(() -> {
				SendMsgBean sendMsgBean = (SendMsgBean) data;
				try {
					// The bean's json is sent unchanged, and storage is left to
					// FoxDataManagerUtils.handleMsg with the returned id. On success only the
					// resend broadcast goes out; the listener is not called.
					String msgJid = XmppUtil.sendMessage(AppUtils.getContext(), XmppService.getInstance().connection, sendMsgBean.json, sendMsgBean.YOU, sendMsgBean.isGroup);
					if (!TextUtils.isEmpty(msgJid)) {
						FoxDataManagerUtils.getInstance().handleMsg(application, daoSession, sendMsgBean, username, msgJid);
						notifyUpdateMsgAction(msgJid, sendMsgBean.time);
					} else {
						// 发送失败时以本地时间作为消息id
						MsgBean resultBean = new MsgBean();
						resultBean.setMsgId(sendMsgBean.time);
						FoxDataManagerUtils.getInstance().handleMsg(application, daoSession, sendMsgBean, username, sendMsgBean.time);
						if (listener != null) {
							listener.onDataCallBack(resultBean);
						}
					}
				} catch (XMPPException e) {
					// An XMPPException follows the same path as an empty id: the message is stored
					// under the local time and reported with that id.
					e.printStackTrace();
					MsgBean resultBean = new MsgBean();
					resultBean.setMsgId(sendMsgBean.time);
					FoxDataManagerUtils.getInstance().handleMsg(application, daoSession, sendMsgBean, username, sendMsgBean.time);
					if (listener != null) {
						listener.onDataCallBack(resultBean);
					}
				}
			});
			break;
		case "SendMsgAction":
			ZentariaThreadExecutor.getExecutor().execute(() -> {
				SendMsgBean sendMsgBean = (SendMsgBean) data;
				MsgEntityDao msgEntityDao = daoSession.getMsgEntityDao();
				String sendType = sendMsgBean.json;
				String filePath = sendMsgBean.filePath;
				String YOU = sendMsgBean.YOU;
				String IAccount = sendMsgBean.IAccount;
				boolean isGroup = sendMsgBean.isGroup;
				String time = sendMsgBean.time;

				UserEntityDao userEntityDao = daoSession.getUserEntityDao();
				UserEntity myEntity = new UserEntity();
				myEntity.setUserNO(IAccount);
				myEntity.setHeadimgStr(PreferencesUtils.getStringPref(AppUtils.getContext(), "headImg"));
				QueryBuilder<UserEntity> userEntityQueryBuilder = userEntityDao.queryBuilder().where(UserEntityDao.Properties.UserNO.eq(YOU), UserEntityDao.Properties.CurrentAccountId.eq(username));
				List<UserEntity> userEntityList = userEntityQueryBuilder.list();
				UserEntity fromEntity = null;
				if (userEntityList != null && userEntityList.size() > 0) {
					fromEntity = userEntityList.get(0);
				} else {
					fromEntity = new UserEntity();
					fromEntity.setUserNO(YOU);
					fromEntity.setUsername("");
				}
				// Content gets the same '#30#...#' wrapping as in UpdateMsgAction, so
				// updateSession can strip it to read the file JSON when msgType is file.
				sendType = "#30#" + sendType + "#";
				// Stores the outgoing file message before any network send. Both the row and the
				// session use the local time as their id, and that is the id UpdateMsgAction
				// matches when it is given the same value.
				MsgEntity entity = getChatInfoTo(time, time, sendType, sendMsgBean.msgType, YOU, IAccount, username);
				// bak1 and bak2 hold the file path and the thumbnail path, which come back as
				// filePath and thumbnail in the returned bean.
				entity.setBak1(filePath);
				entity.setBak2(sendMsgBean.thumbNailPath);
				msgEntityDao.insertOrReplace(entity);
				updateSession(sendMsgBean, entity.getMsgId(), sendType, time, daoSession, username);
				MsgBean resultBean = getFromYOUMsgBean(application, userEntityDao, fromEntity, myEntity, entity, username, isGroup);
				if (listener != null) {
					listener.onDataCallBack(resultBean);
				}
			});
			break;
		case "SendTextAction":
			ZentariaThreadExecutor.getExecutor().execute(() -> {
				MsgEntityDao msgEntityDao = daoSession.getMsgEntityDao();
				MsgSessionEntityDao msgSessionEntityDao = daoSession.getMsgSessionEntityDao();
				SendTextBean sendTextBean = (SendTextBean) data;
				MsgBean info = sendTextBean.msgBean;
				SortModel sortModel = sendTextBean.sortModel;

				// The pattern is fixed-width and includes milliseconds. Dates are stored as
				// strings, so ordering by them as text follows time order.
				SimpleDateFormat smf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.getDefault());
				String date = smf.format(new Date());

				MsgEntity msgEntity = new MsgEntity();
				// Writes a message and a session row locally, from a MsgBean and a contact,
				// without any network send. The message id is a random int turned into a string.
				msgEntity.setMsgId("" + new Random().nextInt());
				msgEntity.setFromUser(sortModel.getUserNO());
				msgEntity.setToUser(username + "@openfire.main.server");
				msgEntity.setCurrentAccountId(username);
				msgEntity.setType(info.getType());

				// bak7 becomes '1' when the source message's isComing is 0, and '0' otherwise.
				// getFromYOUMsgBean reads a bak7 of '1' as forwarded.
				if (info.getIsComing() == 0) {
					msgEntity.setBak7("1");
				} else {
					msgEntity.setBak7("0");
				}

				msgEntity.setIsComing(1);
				msgEntity.setContent(info.getContent());
				msgEntity.setDate(date);
				msgEntity.setBak1(info.getFilePath());
				msgEntity.setBak2(info.getThumbnail());
				msgEntityDao.insert(msgEntity);

				String msgType = info.getType();

				MsgSessionEntity chatSessionEntity = new MsgSessionEntity();
				chatSessionEntity.setFromUser(sortModel.getUserNO());
				chatSessionEntity.setContent(info.getContent());
				// The session time is the device clock plus the stored server offset preference;
				// for example, clock 1000 ms with offset 250 gives 1250 ms. The message row above
				// uses the unadjusted clock.
				long serverTime = System.currentTimeMillis() + PreferencesUtils.getLongPref(AppUtils.getContext(), "serverDateAsync");
				String time = smf.format(new Date(serverTime));
				chatSessionEntity.setTime(time);
				chatSessionEntity.setType(msgType);
				chatSessionEntity.setCurrentAccountId(username);
				if (info.getFromUser().contains("@conference.openfire.main.server")) // 如果当前是群聊的话
				{
					// For group conversations the room id is stored, which is the address without
					// the conference suffix.
					chatSessionEntity.setRoomId(info.getFromUser().replace("@conference.openfire.main.server", ""));
				}
				// File messages show a fixed label chosen by the file name's kind (image, video or
				// other) instead of the JSON, and voice messages get a label of their own.
				if (msgType.equals("msg_type_file")) {
					String content = info.getContent();
					String contents = content.replace("#30#", "").replace("#", "");
					CLogUtil.log("FoxDatabaseManager", "contents===" + contents);
					ReceiveFileBean receiveContent = JsonUtils.fromJson2(contents, ReceiveFileBean.class);
					if (FileUtils.isImageFile(receiveContent.getFileName())) {
						chatSessionEntity.setContent("[圖片]");
					} else if (FileUtils.isVideoFile(receiveContent.getFileName())) {
						chatSessionEntity.setContent("[視頻]");
					} else {
						chatSessionEntity.setContent("[文件]");
					}
				} else if (msgType.equals("msg_type_voice")) {
					chatSessionEntity.setContent("[語音]");
				}

				QueryBuilder<MsgSessionEntity> qb = msgSessionEntityDao.queryBuilder().where(MsgSessionEntityDao.Properties.FromUser.eq(sortModel.getUserNO()), MsgSessionEntityDao.Properties.CurrentAccountId.eq(username));
				List<MsgSessionEntity> msgSessionEntityList = qb.list();

				// An existing session for the contact keeps its id and unread count and is
				// overwritten. Otherwise a new row is inserted with a random id and an empty
				// count.
				if (msgSessionEntityList != null && msgSessionEntityList.size() > 0) {
					MsgSessionEntity msgSessionEntity = msgSessionEntityList.get(0);
					chatSessionEntity.setNotReadCount(msgSessionEntity.getNotReadCount());
					chatSessionEntity.setId(msgSessionEntity.getId());
					msgSessionEntityDao.update(chatSessionEntity);// 更新
				} else {
					chatSessionEntity.setNotReadCount("");
					chatSessionEntity.setId("" + new Random().nextInt());
					msgSessionEntityDao.insert(chatSessionEntity);
				}
				if (listener != null) {
					listener.onDataCallBack(null);
				}
			});
			break;
		case "FriendListAction":
			ZentariaThreadExecutor.getExecutor().execute(() -> {
				List<GroupBean> list = new ArrayList<>();
				GroupEntityDao dao = daoSession.getGroupEntityDao();
				QueryBuilder<GroupEntity> groupQueryBuilder = dao.queryBuilder().where(GroupEntityDao.Properties.CurrentAccountId.eq(username));
				List<GroupEntity> groupEntityList = groupQueryBuilder.list();
				CLogUtil.log("MsgPacketListener","查询好友列表=="+groupEntityList.size());
				int size1 = 0;
				// Builds one GroupBean per stored group with its contacts as children. The size
				// counters are only logged.
				for (int index = 0; index < groupEntityList.size(); index++) {
					GroupEntity groupEntity = groupEntityList.get(index);
					String groupName = groupEntity.getGroupName();
					GroupBean item = new GroupBean();
					item.setGroupName(groupName);
					UserEntityDao userEntityDao = daoSession.getUserEntityDao();
					QueryBuilder<UserEntity> qb = userEntityDao.queryBuilder().where(UserEntityDao.Properties.GroupName.eq(groupName), UserEntityDao.Properties.CurrentAccountId.eq(username));
					List<UserEntity> userEntityList = qb.list();
					List<UserEntityInfo> datas = convertUserEntityList(userEntityList);
					item.setChildList(datas);
					list.add(item);
					size1 += userEntityList.size();
					CLogUtil.log("MsgPacketListener","查询好友列表=size1="+size1);
				}
				CLogUtil.log("MsgPacketListener","查询好友列表=all="+size1);
				listener.onDataCallBack(list);
			});
			break;
		case "MsgListAction":
			ZentariaThreadExecutor.getExecutor().execute(() -> {
				// The condition on t2 drops sessions that have no contact row for this account,
				// even though the join is a LEFT JOIN, because a null t2 column fails the
				// equality.
				String sql = "SELECT DISTINCT t1.FROM_USER,t2.USERNAME,t2.HEADIMG_STR,t1.TYPE,t1.TIME,t1.CONTENT,t1.NOT_READ_COUNT,t1.ISDISPOSE,t1.CURRENT_ACCOUNT_ID,t1.ID,t2.USER_NICK FROM MSG_SESSION_ENTITY t1 LEFT JOIN USER_ENTITY t2 ON t1.FROM_USER = t2.USER_NO WHERE t1.CURRENT_ACCOUNT_ID='" + username + "' AND t2.CURRENT_ACCOUNT_ID='" + username + "'  ORDER BY T1.TIME DESC";
				// NAME is selected twice, so the group name also fills the head image field read
				// below. This query has ten columns, so no nickname is set.
				String sql2 = "SELECT DISTINCT t1.FROM_USER,t2.NAME,t2.NAME,t1.TYPE,t1.TIME,t1.CONTENT,t1.NOT_READ_COUNT,t1.ISDISPOSE,t1.CURRENT_ACCOUNT_ID,t1.ID FROM MSG_SESSION_ENTITY t1 LEFT JOIN CHAT_GROUP_ENTITY t2 ON t1.ROOM_ID = t2.ROOM_ID WHERE t1.CURRENT_ACCOUNT_ID='" + username + "' AND t2.OWNER='" + username + "' ORDER BY T1.TIME DESC";
				Cursor c = null;
				List<MsgSessionBean> datalist = new ArrayList<>();
				List<MsgSessionBean> list = new ArrayList<>();
				try {
					c = daoSession.getDatabase().rawQuery(sql, null);
					if (c.moveToFirst()) {
						do {
							MsgSessionBean item = new MsgSessionBean();
							// Each column is read with an isNull check, so SQL NULLs become Java
							// nulls.
							item.setFromUser(c.isNull(0) ? null : c.getString(0));
							item.setFromName(c.isNull(1) ? null : c.getString(1));
							item.setFromHeadImg(c.isNull(2) ? null : c.getString(2));
							item.setType(c.isNull(3) ? null : c.getString(3));
							item.setTime(c.isNull(4) ? null : c.getString(4));
							item.setContent(c.isNull(5) ? null : c.getString(5));
							item.setNotReadCount(c.isNull(6) ? null : c.getString(6));
							item.setIsdispose(c.isNull(7) ? null : c.getString(7));
							item.setCurrentAccountId(c.isNull(8) ? null : c.getString(8));
							item.setId(c.isNull(9) ? null : c.getString(9));
							item.setFromNickName(c.isNull(10) ? null : c.getString(10));
							datalist.add(item);
						} while (c.moveToNext());
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					c.close();
				}
				// DISTINCT compares whole rows, so one sender with several session rows can still
				// appear more than once. filterUserBean keeps the first row per sender, which is
				// the newest because of the ORDER BY.
				list.addAll(filterUserBean(datalist));

				datalist = new ArrayList<>();
				try {
					c = daoSession.getDatabase().rawQuery(sql2, null);
					if (c.moveToFirst()) {
						do {
							MsgSessionBean item = new MsgSessionBean();
							item.setFromUser(c.isNull(0) ? null : c.getString(0));
							item.setFromName(c.isNull(1) ? null : c.getString(1));
							item.setFromHeadImg(c.isNull(2) ? null : c.getString(2));
							item.setType(c.isNull(3) ? null : c.getString(3));
							item.setTime(c.isNull(4) ? null : c.getString(4));
							item.setContent(c.isNull(5) ? null : c.getString(5));
							item.setNotReadCount(c.isNull(6) ? null : c.getString(6));
							item.setIsdispose(c.isNull(7) ? null : c.getString(7));
							item.setCurrentAccountId(c.getString(8));
							item.setId(c.getString(9));
							datalist.add(item);
						} while (c.moveToNext());
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					c.close();
				}

				// Group sessions are reduced in the same way, one per group address, keeping the
				// newest.
				list.addAll(filterGroupBean(datalist));
				MsgEntityDao msgEntityDao = daoSession.getMsgEntityDao();
				for (MsgSessionBean item : list) {
					String msgId = item.getId();
					CLogUtil.log("setMsgId", "=====msgSessionEntity==过滤==" + msgId);
					// Each session id is looked up as a message id, because updateSession keys the
					// session by the id of the message it shows. A match copies that message's
					// direction and recall flag.
					QueryBuilder<MsgEntity> qb = msgEntityDao.queryBuilder().where(MsgEntityDao.Properties.MsgId.eq(msgId), MsgEntityDao.Properties.CurrentAccountId.eq(username));
					List<MsgEntity> ens = qb.list();
					if (ens.size() > 0) {
						MsgEntity msgEntity = ens.get(0);
						item.setIsComing(msgEntity.getIsComing());
						item.setIsRecall(msgEntity.getIsRecall());
					}
				}

				// 处理系统消息会话
				MsgSessionEntityDao msgSessionEntityDao = daoSession.getMsgSessionEntityDao();
				// System sessions from the admin address are added without a join, and their
				// display name comes from their content.
				QueryBuilder<MsgSessionEntity> qb = msgSessionEntityDao.queryBuilder().where(MsgSessionEntityDao.Properties.CurrentAccountId.eq(username), MsgSessionEntityDao.Properties.FromUser.eq("admin@openfire.main.server"));
				List<MsgSessionEntity> ens = qb.list();
				for (int i = 0; i < ens.size(); i++) {
					MsgSessionEntity entity = ens.get(i);
					MsgSessionBean item = new MsgSessionBean();
					item.setFromUser(entity.getFromUser());
					String title = entity.getContent();
					// Content marked with '#41#' has the marker removed and is passed to
					// FoxSchemeUtil.getTitle first.
					if (title.contains("#41#")) {
						title = title.replace("#41#", "");
						title = FoxSchemeUtil.getInstance().getTitle(title);
					}
					String fromName = "";
					// The name is the text from the second character up to the closing bracket.
					// Without the bracket, a default string resource is used instead.
					int index = title.indexOf("】");
					if (index != -1) {
						fromName = title.substring(1, index);
					} else {
						fromName = AppUtils.getContext().getString(R.string.systemDefaultMsgType);
					}
					item.setFromName(fromName);
					item.setId(entity.getId());
					item.setType(entity.getType());
					item.setTime(entity.getTime());
					item.setContent(entity.getContent());
					item.setNotReadCount(entity.getNotReadCount());
					item.setIsdispose(entity.getIsdispose());
					item.setCurrentAccountId(entity.getCurrentAccountId());
					item.setFromHeadImg(null);
					list.add(item);
				}

				// The merged list is ordered by MsgSessionBean's natural ordering.
				Collections.sort(list);

				int count = 0;
				for (MsgSessionBean bean : list) {
					String notReadCount = bean.getNotReadCount();
					if (TextUtils.isEmpty(notReadCount)) {
						notReadCount = "0";
					}
					// Sums unread counts, treating an empty count as 0. The session of the chat
					// currently open (ChatActivity.currentChatFrom) is zeroed in memory and in the
					// table instead of being counted.
					if (data != null) {
						ChatQueryBean q = (ChatQueryBean) data;
						String fromUser = q.fromUser;
						String systemMsgType = q.systemMsgType;
						CLogUtil.log("Test", bean.getFromUser() + "=======" + fromUser + "=====systemMsgType==" + systemMsgType);
						// For the admin session being queried: with no system type it adds
						// nothing; with a type, it adds only when its content lacks that type. For
						// example, type 'X', content 'X...' and count 4 add 0.
						if (bean.getFromUser().contains(fromUser) && fromUser.contains("admin@openfire.main.server")) {
							if (TextUtils.isEmpty(systemMsgType)) {

							} else {
								if (bean.getContent().contains(systemMsgType)) {

								} else {
									count += Integer.parseInt(notReadCount);
								}
							}
						} else {
							// For other sessions without a type, the open chat's session is zeroed
							// and the rest are summed. With a type, sessions whose content
							// contains it are left out.
							if (TextUtils.isEmpty(systemMsgType)) {
								if (TextUtils.isEmpty(ChatActivity.currentChatFrom)) {
									count += Integer.parseInt(notReadCount);
								} else {
									if (bean.getFromUser().contains(ChatActivity.currentChatFrom)) {
										bean.setNotReadCount("0");
										resetMsgUnReadNum(msgSessionEntityDao, bean.getId(), username);
									} else {
										count += Integer.parseInt(notReadCount);
									}
								}
							} else {
								if (bean.getContent().contains(systemMsgType)) {

								} else {
									count += Integer.parseInt(notReadCount);
								}
							}
						}
					} else {
						// Without a query bean, only the currently open chat is left out of the
						// sum and zeroed.
						CLogUtil.log("chatWithUser", "=========" + ChatActivity.currentChatFrom);
						if (TextUtils.isEmpty(ChatActivity.currentChatFrom)) {
							count += Integer.parseInt(notReadCount);
						} else {
							if (bean.getFromUser().contains(ChatActivity.currentChatFrom)) {
								bean.setNotReadCount("0");
								resetMsgUnReadNum(msgSessionEntityDao, bean.getId(), username);

							} else {
								count += Integer.parseInt(notReadCount);
							}
						}
					}
				}

				// The total is broadcast before the sorted list is handed to the listener.
				Intent intent = new Intent("com.android.qq.msgoper.unread");
				intent.putExtra("com.android.qq.msgoper.unread", count);
				LocalBroadcastManager.getInstance(GlobalesAppUtil.appContext).sendBroadcast(intent);
				listener.onDataCallBack(list);
			});
			break;
		case "LoadGroupUserDataAction":// 查询群成员
			ZentariaThreadExecutor.getExecutor().execute(() -> {
				CharGroupBean charGroupBean = (CharGroupBean) data;
				// Members are copied from the given bean into a new list, with no database access.
				// A null member list gives an empty list.
				List<MembersBean> members = new ArrayList<>();
				if (charGroupBean.getMembers() != null) {
					members.addAll(charGroupBean.getMembers());
				}
				if (listener != null) {
					listener.onDataCallBack(members);
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * Sends a local broadcast with the message's new id and date under 'msgId' and 'date'. It is
	 * used after a stored message takes the id returned by sending.
	 */
	private void notifyUpdateMsgAction(String newMsgId, String date) {
		Intent intent = new Intent("ACTION_UPDATE_MSG_BY_RESEND");
		intent.putExtra("msgId", newMsgId);
		intent.putExtra("date", date);
		LocalBroadcastManager.getInstance(AppUtils.getContext()).sendBroadcast(intent);
	}

	/**
	 * Keeps the first entity per user number in input order and drops later ones. A null user
	 * number is also treated as one key. The check is a linear indexOf, so the cost grows with the
	 * square of the list size.
	 */
	private List<UserEntityInfo> convertUserEntityList(List<UserEntity> userEntityList) {
		List<UserEntityInfo> datas = new ArrayList<>();
		List<String> useridsFilter = new ArrayList<>();
		for (UserEntity item : userEntityList) {
			UserEntityInfo userEntityInfo = new UserEntityInfo();
			String userNO = item.getUserNO();
			int indexOfFilterList = useridsFilter.indexOf(userNO);
			if (indexOfFilterList == -1) {
				useridsFilter.add(userNO);

				userEntityInfo.setCurrentAccountId(item.getCurrentAccountId());
				userEntityInfo.setGroupName(item.getGroupName());
				userEntityInfo.setHeadimgStr(item.getHeadimgStr());
				userEntityInfo.setUserId(item.getUserId());
				userEntityInfo.setUsername(item.getUsername());
				userEntityInfo.setUserNick(item.getUserNick());
				userEntityInfo.setUserNO(userNO);
				datas.add(userEntityInfo);
			}
		}
		return datas;
	}

	/**
	 * For each history row, contact data is used when a contact with the same account and user
	 * number exists: the contact's username becomes fromName and its nickname becomes username.
	 * Otherwise both names come from the history row. State and user id are taken from the history
	 * row in every case.
	 */
	private List<AddFriendEntityInfo> convertAddFriendInfoEntityList(List<AddFriendInfoEntity> addFriendInfoEntityList, UserEntityDao userEntityDao) {
		List<AddFriendEntityInfo> result = new ArrayList<>();
		for (AddFriendInfoEntity entity : addFriendInfoEntityList) {
			AddFriendEntityInfo info = new AddFriendEntityInfo();
			info.currentAccountId = entity.getCurrentAccountId();
			info.userNO = entity.getUserNO();

			QueryBuilder<UserEntity> qb = userEntityDao.queryBuilder().where(UserEntityDao.Properties.CurrentAccountId.eq(info.currentAccountId), UserEntityDao.Properties.UserNO.eq(info.userNO));
			List<UserEntity> userEntityList = qb.list();
			if (userEntityList.size() > 0) {
				UserEntity userEntity = userEntityList.get(0);
				info.fromName = userEntity.getUsername();
				info.username = userEntity.getUserNick();
				info.headimgStr = userEntity.getHeadimgStr();
			} else {
				info.username = entity.getUsername();
				info.fromName = entity.getUsername();
				info.headimgStr = entity.getHeadimgStr();
			}
			info.state = entity.getState();
			info.userId = entity.getUserId();
			result.add(info);
		}
		return result;
	}

	/**
	 * Builds an unsaved outgoing row whose isComing is 1 and whose content is the text already
	 * wrapped. Callers pass the peer address as FromUser and the account's own id as toUser, and
	 * they are stored in that order.
	 */
	private MsgEntity getChatInfoTo(String time, String newMsgId, String sendType, String msgType, String FromUser, String toUser, String username) {
		CLogUtil.log("ll", "getChatInfoTo===" + sendType);
		MsgEntity msgEntity = new MsgEntity();
		msgEntity.setMsgId(newMsgId);
		CLogUtil.log("setMsgId", "=====msgEntity==generate==" + msgEntity.getMsgId());
		msgEntity.setFromUser(FromUser);
		msgEntity.setToUser(toUser);
		msgEntity.setCurrentAccountId(username);
		msgEntity.setType(msgType);
		msgEntity.setIsComing(1);
		msgEntity.setContent(sendType);
		msgEntity.setDate(time);
		return msgEntity;
	}

	/**
	 * Replaces the peer's session rather than updating it. Every existing row for that peer and
	 * account is deleted, and one new row is inserted keyed by the message id, which MsgListAction
	 * uses to find the message. The unread count is reset to empty.
	 */
	private void updateSession(SendMsgBean sendMsgBean, String newMsgId, String sendType, String sendDate, DaoSession daoSession, String username) {
		MsgSessionEntityDao msgSessionEntityDao = daoSession.getMsgSessionEntityDao();
		MsgSessionEntity msgEntity = new MsgSessionEntity();
		msgEntity.setFromUser(sendMsgBean.YOU);
		msgEntity.setNotReadCount("");
		msgEntity.setContent(sendType);
		msgEntity.setTime(sendDate);
		msgEntity.setType(sendMsgBean.msgType);
		msgEntity.setCurrentAccountId(username);
		// For a one-to-one peer the address has no conference suffix, so replace leaves it
		// unchanged and the full address is stored as the room id.
		msgEntity.setRoomId(sendMsgBean.YOU.replace("@conference.openfire.main.server", ""));
		String msgType = sendMsgBean.msgType;
		if (msgType.equals("msg_type_file")) {
			// Removes every '#30#' and then every '#', so '#30#{...}#' becomes '{...}'. Any '#'
			// inside the JSON is removed as well.
			String content = sendType.replace("#30#", "").replace("#", "");
			CLogUtil.log("OkHttp", "contents===" + content);
			ReceiveFileBean receiveContent = JsonUtils.fromJson2(content, ReceiveFileBean.class);
			if (FileUtils.isImageFile(receiveContent.getFileName())) {
				msgEntity.setContent("[圖片]");
			} else if (FileUtils.isVideoFile(receiveContent.getFileName())) {
				msgEntity.setContent("[視頻]");
			} else {
				msgEntity.setContent("[文件]");
			}
		} else if (msgType.equals("msg_type_voice")) {
			msgEntity.setContent("[語音]");
		}

		QueryBuilder<MsgSessionEntity> qb = msgSessionEntityDao.queryBuilder().where(MsgSessionEntityDao.Properties.FromUser.eq(sendMsgBean.YOU), MsgSessionEntityDao.Properties.CurrentAccountId.eq(username));
		List<MsgSessionEntity> ens = qb.list();
		if (ens != null && ens.size() > 0) {
			msgSessionEntityDao.deleteInTx(ens);
		}
		msgEntity.setId(newMsgId);
		msgSessionEntityDao.insert(msgEntity);
	}

	/**
	 * Builds the display bean for one message. In a group, the sender comes from bak6 plus the
	 * server suffix, and the avatar is chosen in this order: the saved own avatar, a stored
	 * contact avatar, then the sender's vCard fetched over XMPP. Outside groups, fromEntity
	 * supplies the sender and the avatar. The 'to' fields are always taken from myEntity.
	 */
	private MsgBean getFromYOUMsgBean(ZentariaApplication application, UserEntityDao userEntityDao, UserEntity fromEntity, UserEntity myEntity, MsgEntity msgEntity, String username, boolean isGroup) {
		MsgBean resultBean = new MsgBean();
		resultBean.setFromName(UserNameUtil.resolveUserName(fromEntity.getUsername(), fromEntity.getUserNick()));
		String bak7 = msgEntity.getBak7();
		resultBean.setRecalled(msgEntity.getIsRecall() == 1);
		// The message is forwarded only when bak7 is exactly '1'; null, empty or any other value
		// means not forwarded.
		if (TextUtils.isEmpty(bak7) || !"1".equals(bak7)) {
			resultBean.setForward(false);
		} else {
			resultBean.setForward(true);
		}
		if (isGroup) {
			resultBean.setFromUser(msgEntity.getBak6() + "@openfire.main.server");
			QueryBuilder<UserEntity> qb2 = userEntityDao.queryBuilder().where(UserEntityDao.Properties.UserNO.eq(resultBean.getFromUser()), UserEntityDao.Properties.CurrentAccountId.eq(username));
			List<UserEntity> userList = qb2.list();
			// Only the sender whose id is this username gets the own avatar.
			if (resultBean.getFromUser().split("@")[0].equalsIgnoreCase(username)) {
				resultBean.setFromHeadImg(PreferencesUtils.getStringPref(AppUtils.getContext(), "headImg"));
			} else if (userList.size() > 0 && userList.get(0).getHeadimgStr() != null && !userList.get(0).getHeadimgStr().equals("")) {
				UserEntity fromEntity2 = userList.get(0);
				resultBean.setFromName(UserNameUtil.resolveUserName(fromEntity2.getUsername(), fromEntity2.getUserNick()));
				resultBean.setFromHeadImg(fromEntity2.getHeadimgStr());
			} else {
				// Used when the sender is unknown or has no avatar stored. The vCard image is
				// recompressed as JPEG at quality 50, encoded as Base64 and saved through
				// AvatarUtils under the sender address. The bean's head image field then holds
				// that same address.
				VCard vCard = XmppUtil.loadVCard(XmppService.getInstance().connection, resultBean.getFromUser());
				if (vCard != null) {
					VCardInfo vCardInfo = new VCardInfo();
					vCardInfo.nickName = vCard.getNickName();
					vCardInfo.avatar = vCard.getAvatar();
					if (vCardInfo.avatar != null) {
						Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(vCardInfo.avatar));
						if (bitmap != null) {
							ByteArrayOutputStream outputstream = new ByteArrayOutputStream();
							bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputstream);
							String headimg = Base64.encodeToString(outputstream.toByteArray(), Base64.DEFAULT);
							resultBean.setFromHeadImg(resultBean.getFromUser());
							AvatarUtils.getInstance().saveAvatar(resultBean.getFromUser(), headimg);
						}
					}
					resultBean.setFromName(UserNameUtil.resolveUserName(resultBean.getFromUser(), vCardInfo.nickName));
				}
			}
		} else {
			resultBean.setFromUser(fromEntity.getUserNO());
			resultBean.setFromHeadImg(fromEntity.getHeadimgStr());
		}
		// The group name comes from fromEntity even in group chats, where fromEntity is the
		// conversation's peer, not the message's sender.
		resultBean.setFromGroup(fromEntity.getGroupName());
		resultBean.setContent(msgEntity.getContent());
		resultBean.setCurrentAccountId(msgEntity.getCurrentAccountId());
		resultBean.setDate(msgEntity.getDate());
		resultBean.setIsComing(msgEntity.getIsComing());
		resultBean.setIsReaded(msgEntity.getIsReaded());
		resultBean.setMsgId(msgEntity.getMsgId());
		resultBean.setType(msgEntity.getType());
		CLogUtil.log("ll", "msgEntity.getBak2()==" + msgEntity.getBak2());
		CLogUtil.log("ll", "Bak1==" + msgEntity.getBak1());
		resultBean.setFilePath(msgEntity.getBak1());
		resultBean.setThumbnail(msgEntity.getBak2());
		resultBean.setWhichClient(msgEntity.getBak3());
		resultBean.setToHeadImg(myEntity.getHeadimgStr());
		resultBean.setToName(myEntity.getUsername());
		resultBean.setToUser(myEntity.getUserNO());
		return resultBean;
	}

	/**
	 * Stores an unread count of '0' for the session with this id in this account. MsgListAction
	 * calls it after zeroing the bean in memory, so the stored row matches the bean.
	 */
	private void resetMsgUnReadNum(MsgSessionEntityDao msgSessionEntityDao, String id, String username) {
		QueryBuilder<MsgSessionEntity> qb2 = msgSessionEntityDao.queryBuilder().where(MsgSessionEntityDao.Properties.Id.eq(id), MsgSessionEntityDao.Properties.CurrentAccountId.eq(username));
		List<MsgSessionEntity> ens = qb2.list();
		CLogUtil.log("resetMsgUnReadNum", "===resetMsgUnReadNum==" + ens.size());
		if (ens.size() > 0) {
			MsgSessionEntity msgSessionEntity = ens.get(0);
			msgSessionEntity.setNotReadCount("0");
			msgSessionEntityDao.update(msgSessionEntity);
		}
	}

	/**
	 * Keeps the first bean per group address in list order. The caller passes rows sorted newest
	 * first, so the newest session per group remains.
	 */
	private List<MsgSessionBean> filterGroupBean(List<MsgSessionBean> datalist) {
		List<String> indexList = new ArrayList<>();
		List<MsgSessionBean> list = new ArrayList<>();
		// 过滤重复的群会话
		for (MsgSessionBean item2 : datalist) {
			String fromUser = item2.getFromUser();
			int index2 = indexList.indexOf(fromUser);
			if (index2 == -1) {
				indexList.add(fromUser);
				list.add(item2);
			}
		}
		return list;
	}

	/**
	 * Keeps the first bean per sender address in list order, which with newest-first input is the
	 * latest one-to-one session.
	 */
	private List<MsgSessionBean> filterUserBean(List<MsgSessionBean> datalist) {
		List<String> indexList = new ArrayList<>();
		List<MsgSessionBean> list = new ArrayList<>();
		// 过滤重复的一对一会话
		for (MsgSessionBean item : datalist) {
			String fromUser = item.getFromUser();
			int index = indexList.indexOf(fromUser);
			if (index == -1) {
				indexList.add(fromUser);
				list.add(item);
			}
		}
		return list;
	}

	/**
	 * Reports a failed send. The bean carries the id, sendType 1, and in sendType_count the number
	 * of matching rows, capped at 15 by the limit. Only the first matching row is deleted, using
	 * its msgId as the key.
	 */
	private void delMsgBySendXmppFail(MsgEntityDao msgEntityDao, String newMsgId, String username, OnDataCallBackListener listener) {
		QueryBuilder<MsgEntity> qb = msgEntityDao.queryBuilder().where(MsgEntityDao.Properties.MsgId.eq(newMsgId), MsgEntityDao.Properties.CurrentAccountId.eq(username)).offset(0).limit(15);
		List<MsgEntity> sendMsgEntityList = qb.list();
		int size = sendMsgEntityList.size();
		MsgBean bean = new MsgBean();
		bean.setMsgId(newMsgId);
		bean.sendType = 1;
		bean.sendType_count = size;
		if (size > 0) {
			MsgEntity msgEntity = sendMsgEntityList.get(0);
			msgEntityDao.deleteByKey(msgEntity.getMsgId());
		}
		if (listener != null) {
			listener.onDataCallBack(bean);
		}
	}

	/**
	 * Copies only the name, as the natural name, and the room id; the other fields of each bean
	 * stay unset.
	 */
	private List<CharGroupBean> convertChatGroupEntityList(List<ChatGroupEntity> list) {
		List<CharGroupBean> datas = new ArrayList<>();
		for (ChatGroupEntity item : list) {
			CharGroupBean bean = new CharGroupBean();
			bean.setNaturalName(item.getName());
			bean.setRoomId(item.getRoomId());
			datas.add(bean);
		}
		return datas;
	}
}
