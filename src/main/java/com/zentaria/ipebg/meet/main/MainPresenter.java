/*
 * Drives the main screen's startup and account upkeep: it fetches the app version, user
 * permissions, the file-transfer whitelist, ad data, chat settings and unsigned protocols, and
 * caches the results in preferences keyed by the stored "username". Every request is asynchronous.
 * Callbacks that reach the view first check that a MainView is present, and some also check that
 * it is attached; otherwise they only write preferences or log. refreshSession, deviceAction and
 * refreshToken together keep the "isLogin" flag current, and they call the view's login() when the
 * server rejects the session or the credentials. Friend requests are answered over the XMPP
 * connection on a background executor, and the results are saved through greenDAO and sent out as
 * local broadcasts. downloadApk fetches an update package and hands the finished file to
 * installApk.
 */
package com.zentaria.ipebg.meet.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zentaria.baselib.AppUtils;
import com.zentaria.baselib.CLogUtil;
import com.zentaria.baselib.GlobalesAppUtil;
import com.zentaria.baselib.SPUtils;
import com.zentaria.baselib.utils.ZentariaThreadExecutor;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.business.bean.GroupBean;
import com.zentaria.business.bean.MsgSessionBean;
import com.zentaria.business.bean.UserEntityInfo;
import com.zentaria.business.listener.OnUpdateListener;
import com.zentaria.business.mvp.ZentariaPresenter;
import com.zentaria.common.utils.CommonUtil;
import com.zentaria.common.utils.DeviceUuidFactory;
import com.zentaria.common.utils.InternetUtils;
import com.zentaria.common.utils.TimeUtil;
import com.zentaria.common.utils.ToastUtil;
import com.zentaria.common.utils.algoithm.AESOperatorUtil;
import com.zentaria.common.utils.algoithm.RandomUtils;
import com.zentaria.http.ZentariaHttpClient;
import com.zentaria.http.bean.AdsInfo;
import com.zentaria.http.bean.ChatSettingsInfo;
import com.zentaria.http.bean.HttpResult;
import com.zentaria.http.bean.ProtocolDetailInfo;
import com.zentaria.http.bean.ProtocolInfo;
import com.zentaria.http.bean.UserPolicy;
import com.zentaria.http.bean.VersionBean;
import com.zentaria.http.interfaces.OnAppResultListener;
import com.zentaria.http.utils.ErrorHandler;
import com.zentaria.ipebg.meet.ZentariaApplication;
import com.zentaria.ipebg.meet.R;
import com.zentaria.ipebg.meet.db.AddFriendInfoEntity;
import com.zentaria.ipebg.meet.db.GroupEntity;
import com.zentaria.ipebg.meet.db.UserEntity;
import com.zentaria.ipebg.meet.service.XmppService;
import com.zentaria.ipebg.meet.service.XmppUtil;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.ping.greendao.gen.DaoSession;
import com.ping.greendao.gen.GroupEntityDao;
import com.ping.greendao.gen.UserEntityDao;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.greendao.AbstractDao;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;

public class MainPresenter extends ZentariaPresenter<MainView> {

    /**
     * Fetches a value for username and caches its data under "handleAddItem_" plus that exact
     * string, so case matters: loadUserPermissions passes the uppercased name. Errors are ignored,
     * which leaves any earlier cached value in place.
     */
    public final void cacheHandleAddItem(final String username) {
        ZentariaHttpClient.getInstance().getAppClient().getHandleAddItem(username, new OnAppResultListener<HttpResult<String>>() {

            @Override
            public void onSuccess(HttpResult<String> result) {
                String key = "handleAddItem_" + username;
                PreferencesUtils.putStringPref(mContext, key, result.getData());
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    public void checkAppVersion() {
        ZentariaHttpClient.getInstance().getAppClient().getVersion(new OnAppResultListener<VersionBean>() {

            @Override
            public void onSuccess(VersionBean versionBean) {
                // A missing or empty server version means no update can be offered, so the view is
                // never asked.
                if(TextUtils.isEmpty(versionBean.getVersion())) {
                    return;
                }

                // This is plain string equality with the installed version name, so any different
                // string, higher or lower, reaches showUpdate. For example, server "2.1" against
                // installed "2.1.0" still counts as different.
                if(versionBean.getVersion().equals(CommonUtil.getVersionName(AppUtils.getContext()))) {
                    return;
                }

                if (getView() != null && isViewAttached()) {
                    getView().showUpdate(versionBean);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (getView() != null) {
                    String error = ErrorHandler.describeError(e);

                    getView().onError("獲取apk版本:" + error);
                }
            }
        });
    }

    public void loadUserPermissions() {
        // Starts three independent requests (policy, file whitelist and the cached add item)
        // without waiting, so their callbacks may arrive in any order. All three use the
        // uppercased username.
        final String userName = PreferencesUtils.getStringPref(AppUtils.getContext(), "username").toUpperCase();
        ZentariaHttpClient.getInstance().getAppClient().getUserPolicy(userName, new OnAppResultListener<UserPolicy>() {

            @Override
            public void onSuccess(UserPolicy userPolicy) {

                if (getView() != null && isViewAttached()) {
                    getView().showPolicy(userPolicy);
                }
            }

            @Override
            public void onError(Throwable e) {

                if (isViewAttached()) {
                    if (getView() != null) {
                        String error = ErrorHandler.describeError(e);

                        getView().onError("權限獲取:" + error);
                    }
                }
            }
        });

        //獲取允許傳輸的白名單
        loadFileAllowUsers();

        //辅助集合
        cacheHandleAddItem(userName);
    }

    public void loadAdsInfo() {
        ZentariaHttpClient.getInstance().getTestAppClient().testConnection(null);

        ZentariaHttpClient.getInstance().getAppClient().getAdsInfo(new OnAppResultListener<AdsInfo>() {

            @Override
            public void onSuccess(AdsInfo result) {
                // Code "0" stores the ad's start time, end time and image. Any other code blanks
                // all three, so values from an earlier response are not kept. A network error
                // instead leaves them unchanged.
                if (result.code.equals("0")) {
                    PreferencesUtils.putStringPref(mContext, "startTime", result.msg.startTime);
                    PreferencesUtils.putStringPref(mContext, "endTime", result.msg.endTime);
                    PreferencesUtils.putStringPref(mContext, "image", result.msg.image);
                } else {
                    PreferencesUtils.putStringPref(mContext, "startTime", "");
                    PreferencesUtils.putStringPref(mContext, "endTime", "");
                    PreferencesUtils.putStringPref(mContext, "image", "");
                }
            }

            @Override
            public void onError(Throwable e) {
                CLogUtil.log("loadAdsInfo", "====loadTestServer====onError===" + e.getLocalizedMessage());
            }
        });
    }

    public void refreshSession() {
        // A re-login is sent only while no "refreshToken_" key exists for today's date; chat
        // settings and deviceAction run on every call. For a date string D, a successful
        // refreshToken writes "refreshToken_D", so later calls on the same date skip the login. On
        // the next date that key is absent and the login runs again. The login and deviceAction
        // are sent back to back without waiting on each other.
        final Context context = GlobalesAppUtil.appContext;
        final String currentDate = TimeUtil.getCurrentDate();
        final String tokenPstr = PreferencesUtils.getStringPref(context, "refreshToken" + "_" + currentDate);

        CLogUtil.log("refreshToken", "===refreshToken=start=");
        final String userName = PreferencesUtils.getStringPref(context, "username");

        if (TextUtils.isEmpty(tokenPstr)) {
            CLogUtil.log("refreshToken", "===refreshToken=reLogin=");
            // Device id fallback is the same as in deviceAction: the saved "DEVICETOKEN" if
            // non-empty, else a UUID from DeviceUuidFactory.
            String deviceToken = SPUtils.getInstance(context).getString("DEVICETOKEN", "");

            if (TextUtils.isEmpty(deviceToken)) {
                deviceToken = new DeviceUuidFactory(context).getDeviceUuid().toString();
            }

            refreshToken(userName, deviceToken, currentDate);
        }

        ZentariaHttpClient.getInstance().getAppClient().getChatSettings(userName, new OnAppResultListener<HttpResult<ChatSettingsInfo>>() {

            @Override
            public void onSuccess(HttpResult<ChatSettingsInfo> chatsSettingsInfo) {
                String chatSettingsResult = chatsSettingsInfo.getCode();

                // Only code "0" updates the settings. They are stored under keys built from the
                // lowercased username, e.g. "isMuteMsg:abc" for user "ABC".
                if ("0".equals(chatSettingsResult)) {
                    String muteInfo = chatsSettingsInfo.getData().muteInfo;
                    String chatTopInfo = chatsSettingsInfo.getData().chatTopInfo;

                    PreferencesUtils.putStringPref(context, "isMuteMsg:" + userName.toLowerCase(), muteInfo);
                    PreferencesUtils.putStringPref(context, "isChatTopMsg:" + userName.toLowerCase(), chatTopInfo);
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });

        deviceAction();
    }

    /**
     * 加载 文件传输 白名单
     */
    public final void loadFileAllowUsers() {
        // The whitelist response is stored as its toString() text under "PHONE_FILEALLOWUSERS". A
        // failure only reports a prefixed error to an attached view and leaves the stored text as
        // it was.
        final String userName = PreferencesUtils.getStringPref(AppUtils.getContext(), "username").toUpperCase();

        ZentariaHttpClient.getInstance().getAppClient().getFileAllowUsers(userName, new OnAppResultListener<Object>() {

            @Override
            public void onError(Throwable e) {
                if (isViewAttached()) {
                    if (getView() != null) {
                        String error = ErrorHandler.describeError(e);

                        getView().onError("獲取傳輸權限:" + error);
                    }
                }
            }

            @Override
            public void onSuccess(Object users) {
                SPUtils.getInstance(AppUtils.getContext()).putString("PHONE_FILEALLOWUSERS", users.toString());
            }
        });
    }

    public void signProtocol(String protocolId) {
        // An empty id sends nothing and leaves any dialog as it is. The username is sent
        // lowercased, but the signed flag is stored under the uppercased name, which is the key
        // checkProtocol reads.
        if (TextUtils.isEmpty(protocolId)) {
            return;
        }

        final String username = PreferencesUtils.getStringPref(AppUtils.getContext(), "username");

        ZentariaHttpClient.getInstance().getAppClient().signProtocol(username.toLowerCase(), protocolId, new OnAppResultListener<HttpResult>() {

            @Override
            public void onSuccess(HttpResult result) {
                CLogUtil.log("signProtocol", "=======" + result.toString());

                // The flag is only ever set to true here. A rejected sign leaves it as it was, and
                // the view still receives onSignProtocolResult(false).
                if (TextUtils.equals("0", result.getCode())) {
                    PreferencesUtils.putBooleanPref(mContext, "SIGNED_PROTOCOL_" + username.toUpperCase(), true);
                }

                if (getView() != null && isViewAttached()) {
                    getView().dismissDialog();

                    boolean isSuccess = TextUtils.equals("0", result.getCode());
                    getView().onSignProtocolResult(isSuccess);
                }
            }

            @Override
            public void onError(Throwable e) {
                CLogUtil.log("signProtocol", "===throwable====" + e.getLocalizedMessage());

                if (getView() != null && isViewAttached()) {
                    getView().dismissDialog();

                    getView().onSignProtocolResult(false);
                }
            }
        });
    }

    public final void deviceAction() {
        // Registers this device with the server using the username, platform "android", the device
        // id and the CommonUtil device info. The result decides "isLogin": "true" sets it,
        // "-10000" calls refreshToken with today's date, and anything else sets it to "false" and
        // sends the user to login.
        final Context context = GlobalesAppUtil.appContext;
        String userName = PreferencesUtils.getStringPref(context, "username");

        String deviceToken = SPUtils.getInstance(context).getString("DEVICETOKEN", "");
        if (TextUtils.isEmpty(deviceToken)) {
            deviceToken = new DeviceUuidFactory(context).getDeviceUuid().toString();
        }
        final String deviceID = deviceToken;

        final String deviceInfo = CommonUtil.getDeviceInfo();

        ZentariaHttpClient.getInstance().getAppClient()
                .deviceAction(userName, "android", deviceID, deviceInfo, new OnAppResultListener<HttpResult>() {

            @Override
            public void onSuccess(HttpResult result) {
                if (result.getResult().equals("true")) {

                    // Success dismisses any dialog and records the login flag as the string
                    // "true", not as a boolean.
                    if (getView() != null) {
                        getView().dismissDialog();
                    }

                    PreferencesUtils.putStringPref(context, "isLogin", "true");

                } else if (result.getResult().equals("-10000")) {
                    //session失效，重新获取session
                    refreshToken(userName, deviceID, TimeUtil.getCurrentDate());
                } else {
                    PreferencesUtils.putStringPref(mContext, "isLogin", "false");

                    if (getView() != null) {

                        getView().onError(result.getMsg());

                        getView().login();
                    }
                }

            }

            @Override
            public void onError(Throwable e) {
                CLogUtil.log("deviceAction", "=====deviceAction======" + e.getLocalizedMessage());

                if (getView() != null) {

                    getView().dismissDialog();

                    String error = ErrorHandler.describeError(e);

                    getView().onError(error);
                }
            }
        });
    }

    public final void refreshToken(final String userName, final String deviceID, final String currentDate) {
        // Logs in again with the saved password. The date passed in names the success key, so a
        // call that starts just before midnight records the date it started with, not the date it
        // finished on.
        String networkInfo = InternetUtils.getNetworkInfo(mContext);

        String pwd = PreferencesUtils.getStringPref(mContext, "pwd");
        // The stored password may be encrypted or plain. If decryption yields a non-empty string,
        // that string is sent; otherwise the stored value is sent as it is.
        String decryptedPwd = AESOperatorUtil.getInstance().decryptString(pwd);
        pwd = !TextUtils.isEmpty(decryptedPwd) ? decryptedPwd : pwd;

        ZentariaHttpClient.getInstance().getAppClient()
                .login(userName.toUpperCase(), pwd, deviceID, networkInfo, new OnAppResultListener<HttpResult>() {

            @Override
            public void onSuccess(HttpResult result) {
                if (result.getResult().equals("true")) {
                    CLogUtil.log("refreshToken", "===refreshToken=success=");

                    // The stored value is the date itself; refreshSession only checks whether the
                    // key is non-empty.
                    String key = "refreshToken" + "_" + currentDate;
                    String currentTime = currentDate;

                    PreferencesUtils.putStringPref(mContext, key, currentTime);

                } else {
                    // A rejected login and a network error end the same way: "isLogin" becomes
                    // "false", the refresh_token_tip text is shown, and the user is sent to login.
                    CLogUtil.log("refreshToken", "===refreshToken=fail=");

                    PreferencesUtils.putStringPref(mContext, "isLogin", "false");

                    if (getView() != null) {
                        getView().onError(mContext.getString(R.string.refresh_token_tip));

                        getView().login();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

                CLogUtil.log("refreshToken", "===refreshToken=fail=");

                PreferencesUtils.putStringPref(mContext, "isLogin", "false");

                if (getView() != null) {
                    getView().onError(mContext.getString(R.string.refresh_token_tip));

                    getView().login();
                }
            }
        });

    }

    public void handleFriendRequest(final boolean force, final String friendUserName, boolean isOfflineMsg) {
        // Answers a friend request from friendUserName on the shared executor, keeping database
        // and XMPP work off the caller's thread. With force true it sends a subscribed presence
        // and adds a roster entry; only if that add succeeds does it save the contact and
        // rebroadcast the whole contact list. With force false it sends an unsubscribed presence.
        // An AddFriendInfoEntity row records the outcome: state "1" after a successful add, "2"
        // after a rejection.
        ZentariaThreadExecutor.getExecutor().execute(() -> {
                XMPPConnection mXmppConnection = XmppService.getInstance().connection;

                DaoSession daoSession = ZentariaApplication.getAppInstance().getDaoSession();
                AbstractDao<AddFriendInfoEntity, ?> addFriendInfoEntityDao = daoSession.getAddFriendInfoEntityDao();

                // All rows written below and both queries use the lowercased username as the
                // account id.
                final String CurrentAccountId = PreferencesUtils.getStringPref(AppUtils.getContext(), "username").toLowerCase();

                if (force) {
                    //pre添加好友
                    Presence subscription = new Presence(
                            Presence.Type.subscribed);
                    subscription.setTo(friendUserName);

                    // A NotConnectedException is only printed; the roster add below is still
                    // attempted.
                    try {
                        mXmppConnection.sendPacket(subscription);
                    } catch (SmackException.NotConnectedException e) {
                        e.printStackTrace();
                    }

                    //添加好友
                    String name = friendUserName;
                    String cNickName = "聯繫人";
                    boolean isSuccess = XmppUtil.addRosterEntry(mXmppConnection.getRoster(), friendUserName, name, cNickName);

                    /*
                     * 接受好友请求，刷新界面，显示新联系人
                     */
                    if (isSuccess) {
                        // The new contact is filed under the contact_people group, and a group row
                        // with that same name is written for the account, so the group query below
                        // finds it.
                        UserEntity userEntity = new UserEntity();
                        userEntity.setCurrentAccountId(CurrentAccountId);
                        userEntity.setGroupName(mContext.getString(R.string.contact_people));
                        // Each call generates a fresh random user id; it is not derived from
                        // friendUserName.
                        userEntity.setUserId(RandomUtils.generateRandomToken());
                        userEntity.setUsername(friendUserName);
                        userEntity.setUserNO(friendUserName);

                        GroupEntity groupEntity = new GroupEntity();
                        groupEntity.setCurrentAccountId(CurrentAccountId);
                        groupEntity.setGroupName(mContext.getString(R.string.contact_people));

                        //存通讯录已添加好友信息
                        AddFriendInfoEntity addFriendInfoEntity = new AddFriendInfoEntity();
                        addFriendInfoEntity.setCurrentAccountId(CurrentAccountId);
                        addFriendInfoEntity.setUserNO(friendUserName);
                        addFriendInfoEntity.setUserId(RandomUtils.generateRandomToken());
                        // 添加好友，存储通讯录已添加好友1，未添加好友2
                        addFriendInfoEntity.setState("1");

                        addFriendInfoEntityDao.insert(addFriendInfoEntity);

                        AbstractDao<UserEntity, ?> userEntityDao = daoSession.getUserEntityDao();
                        userEntityDao.insertOrReplace(userEntity);
                        AbstractDao<GroupEntity, ?> groupEntityDao = daoSession.getGroupEntityDao();
                        groupEntityDao.insertOrReplace(groupEntity);

                        // Rebuilds every group of the current account together with its members.
                        // For example, group rows "A" and "B" give two GroupBeans, each holding
                        // the users whose group name and account id match.
                        List<GroupBean> groupBeans = new ArrayList<>();

                        List<GroupEntity> groupEntities = groupEntityDao.queryBuilder().where(GroupEntityDao.Properties.CurrentAccountId.eq(CurrentAccountId))
                                .list();

                        CLogUtil.log("AddFriends", "查询好友列表==" + groupEntities.size());
                        for (int i = 0; i < groupEntities.size(); i++) {
                            GroupBean groupBean = new GroupBean();
                            String groupName = groupEntities.get(i).getGroupName();
                            groupBean.setGroupName(groupName);
                            List<UserEntity> userEntities = userEntityDao.queryBuilder()
                                    .where(UserEntityDao.Properties.GroupName.eq(groupName),
                                            UserEntityDao.Properties.CurrentAccountId.eq(CurrentAccountId)).list();
                            List<UserEntityInfo> userBeans = toUserEntityInfos(userEntities);
                            groupBean.setChildList(userBeans);

                            groupBeans.add(groupBean);
                        }

                        // Refetches the file-transfer whitelist after the contact has been added.
                        loadFileAllowUsers();

                        final Intent intent = new Intent("com.android.qq.userchange.update");
                        // The cast holds because groupBeans was created as an ArrayList. Receivers
                        // of "com.android.qq.userchange.update" read the list from the "data"
                        // extra.
                        intent.putParcelableArrayListExtra("data", (ArrayList<GroupBean>) groupBeans);

                        LocalBroadcastManager.getInstance(AppUtils.getContext()).sendBroadcast(intent);

                        // Only requests marked as offline messages get an extra tip: a text-type
                        // MsgSessionBean from the friend, carrying the add_friend_tip text and a
                        // millisecond timestamp.
                        if (isOfflineMsg) {
                            final Intent intent2 = new Intent("com.android.qq.addfriend.tip");

                            final MsgSessionBean sBean = new MsgSessionBean();

                            sBean.setId("" + System.currentTimeMillis());
                            sBean.setFromUser(friendUserName);
                            sBean.setType("msg_type_text");

                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.getDefault());
                            final String currentDate = sdf.format(new Date());
                            sBean.setTime(currentDate);
                            sBean.setFromNickName(friendUserName);

                            String content = mContext.getString(R.string.add_friend_tip);
                            sBean.setContent(content);

                            intent2.putExtra("com.android.qq.addfriend.tip", sBean);

                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent2);
                        }
                    } else {
                        // When the roster add fails, no rows are written and only a toast is
                        // shown.
                        ToastUtil.showShortToast(AppUtils.getContext().getString(R.string.add_friend_fail));
                    }
                } else {
                    Presence subscription = new Presence(
                            Presence.Type.unsubscribed);
                    subscription.setTo(friendUserName);

                    try {
                        mXmppConnection.sendPacket(subscription);
                    } catch (SmackException.NotConnectedException e) {
                        e.printStackTrace();
                    }

                    //存通讯录已添加好友信息
                    AddFriendInfoEntity addFriendInfoEntity = new AddFriendInfoEntity();
                    addFriendInfoEntity.setCurrentAccountId(CurrentAccountId);
                    addFriendInfoEntity.setUserNO(friendUserName);
                    // 添加好友，存储通讯录已添加好友1，未添加好友2
                    addFriendInfoEntity.setState("2");
                    addFriendInfoEntity.setUserId(RandomUtils.generateRandomToken());

                    addFriendInfoEntityDao.insert(addFriendInfoEntity);
                }
            }
        );
    }

    /**
     * Copies the seven display fields of each UserEntity into a new UserEntityInfo, keeping the
     * order; an empty input gives an empty list.
     */
    public final List<UserEntityInfo> toUserEntityInfos(List<UserEntity> userEntities) {
        List<UserEntityInfo> userBeans = new ArrayList<>();

        for (UserEntity userEntity : userEntities) {
            UserEntityInfo userEntityInfo = new UserEntityInfo();
            userEntityInfo.setCurrentAccountId(userEntity.getCurrentAccountId());
            userEntityInfo.setGroupName(userEntity.getGroupName());
            userEntityInfo.setHeadimgStr(userEntity.getHeadimgStr());
            userEntityInfo.setUserId(userEntity.getUserId());
            userEntityInfo.setUsername(userEntity.getUsername());
            userEntityInfo.setUserNick(userEntity.getUserNick());
            userEntityInfo.setUserNO(userEntity.getUserNO());

            userBeans.add(userEntityInfo);
        }

        return userBeans;
    }

    public void downloadApk(String downUrl, OnUpdateListener listener) {
        // Downloads downUrl into the "Download/apk" folder of external storage, reports percent
        // progress to listener, and installs the file once the download completes. The view is
        // asked to show progress first if it is attached.
        if (getView() != null && isViewAttached()) {
            getView().showDownloadProgress();
        }

        OnUpdateListener updateListener = listener;
        String downUrl2 = downUrl;
        //apk下载完成后 存放地址
        final String fileName = downUrl2.substring(downUrl2.lastIndexOf("/") + 1);

        String savePath = Environment.getExternalStorageDirectory() + File.separator + "Download/apk";

        File file = new File(savePath);

        if (!file.exists()) {
            file.mkdirs();
        }

        // 存放路径
        final String apkFilePath = savePath + File.separator + (fileName);

        //下载apk
        BaseDownloadTask baseDownloadTask = FileDownloader.getImpl().create(downUrl2);
        // Passing false means the path names the target file itself, not a directory to save into.
        baseDownloadTask.setPath(apkFilePath, false);
        baseDownloadTask.setCallbackProgressTimes(300);
        baseDownloadTask.setMinIntervalUpdateSpeed(400);
        baseDownloadTask.setListener(new FileDownloadSampleListener() {

            @Override
            public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.pending(task, soFarBytes, totalBytes);
            }

            @Override
            public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.progress(task, soFarBytes, totalBytes);

                // A totalBytes of -1 means the size is unknown, so -1 is passed on instead of a
                // percentage.
                if (totalBytes == -1) {
                    if (updateListener != null) {
                        updateListener.onUpdateProgress("", -1);
                    }
                } else {
                    // Multiplying as long avoids int overflow on large files: 30,000,000 bytes
                    // times 100 exceeds Integer.MAX_VALUE. For example, 512 of 2048 bytes gives
                    // 25.
                    int progress = (int) (soFarBytes * 100L / totalBytes);
                    if (updateListener != null) {
                        updateListener.onUpdateProgress("", progress);
                    }
                }
            }

            @Override
            public void warn(BaseDownloadTask task) {
                super.warn(task);
            }

            @Override
            public void error(BaseDownloadTask task, Throwable e) {
                super.error(task, e);

                // On error the listener gets the same onUpdateStatus call with the file path as on
                // completion; only completed goes on to install.
                if (updateListener != null) {
                    updateListener.onUpdateStatus(apkFilePath);
                }

                ToastUtil.showShortToast(AppUtils.getContext().getString(R.string.download_error));
            }

            @Override
            public void completed(BaseDownloadTask task) {
                super.completed(task);

                if (updateListener != null) {
                    updateListener.onUpdateStatus(apkFilePath);
                }
                // 安装apk
                installApk(apkFilePath);
            }

            @Override
            public void connected(BaseDownloadTask task, String etag, boolean fromBreakpoint, int soFarBytes, int totalBytes) {
                super.connected(task, etag, fromBreakpoint, soFarBytes, totalBytes);
            }

            @Override
            public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.paused(task, soFarBytes, totalBytes);
            }
        });
        baseDownloadTask.start();
    }

    public final void getProtocolDetail(String protocolId) {
        // An empty id sends nothing. On success the view shows the single protocol's detail, with
        // no list; on failure it shows a prefixed error.
        if (TextUtils.isEmpty(protocolId)) {
            return;
        }

        ZentariaHttpClient.getInstance().getAppClient().getProtocolDetail(protocolId, new OnAppResultListener<ProtocolDetailInfo>() {

            @Override
            public void onSuccess(ProtocolDetailInfo protocolDetail) {
                CLogUtil.log("getProtocolDetail", "=======" + protocolDetail);

                if (getView() != null && isViewAttached()) {
                    getView().dismissDialog();

                    getView().showProtocol(false, null, protocolDetail);
                }
            }

            @Override
            public void onError(Throwable e) {
                CLogUtil.log("getProtocolDetail", "===throwable====" + e.getLocalizedMessage());

                if (getView() != null && isViewAttached()) {
                    getView().dismissDialog();

                    String error = ErrorHandler.describeError(e);

                    getView().onError("協議詳情獲取:" + error);
                }
            }
        });
    }

    public final void installApk(String apkFilePath) {
        // Opens the system package installer for the file at apkFilePath. FLAG_ACTIVITY_NEW_TASK
        // is required when startActivity is called on a context that is not an Activity.
        File apkFile = new File(apkFilePath);

        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT >= 24) {
            Uri apkUri = FileProvider.getUriForFile(AppUtils.getContext(), "com.zentaria.ipebg.meet.fileProvider", apkFile);

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }

        AppUtils.getContext().startActivity(intent);
    }

    public void checkProtocol() {
        // Does nothing once the "SIGNED_PROTOCOL_" flag for the uppercased name is true. Otherwise
        // it fetches the unsigned protocols. A null or empty list sets the flag and shows the
        // all-signed tip. Otherwise the flag is reset to false: exactly one protocol goes to
        // getProtocolDetail, which later calls showProtocol(false, null, detail), and two or more
        // go straight to showProtocol(false, list, null).
        final String username = PreferencesUtils.getStringPref(AppUtils.getContext(), "username").toUpperCase();

        String key = "SIGNED_PROTOCOL_" + username;

        boolean isSigned = PreferencesUtils.getBooleanPref(mContext, key);

        if (!isSigned) {
            ZentariaHttpClient.getInstance().getAppClient().getUnsignedProtocols(username.toLowerCase(), new OnAppResultListener<List<ProtocolInfo>>() {

                @Override
                public void onSuccess(List<ProtocolInfo> protocolInfoList) {
                    if (protocolInfoList == null || protocolInfoList.size() <= 0) {
                        String key = "SIGNED_PROTOCOL_" + username;

                        PreferencesUtils.putBooleanPref(mContext, key, true);

                        if (getView() != null) {
                            getView().dismissDialog();

                            getView().showProtocol(true, null, null);
                        }
                    } else {
                        String key = "SIGNED_PROTOCOL_" + username;

                        PreferencesUtils.putBooleanPref(mContext, key, false);

                        if (getView() != null) {
                            getView().dismissDialog();
                        }

                        if (protocolInfoList.size() == 1) {
                            getProtocolDetail(protocolInfoList.get(0).getProtocolId());
                        } else if (getView() != null) {
                            getView().showProtocol(false, protocolInfoList, null);
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {

                    if (isViewAttached()) {
                        if (getView() != null) {
                            String error = ErrorHandler.describeError(e);

                            getView().onError("協議獲取:" + error);
                        }
                    }
                }
            });
        }
    }
}
