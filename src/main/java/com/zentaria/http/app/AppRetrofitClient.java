/*
 * Wraps one shared Retrofit instance and offers one method per backend call. Each method turns its
 * arguments into an APIService request and reports the parsed reply to an OnAppResultListener.
 * Callers get the single client through getInstance. The constructor builds Retrofit once, with
 * the HTTP client from AppHttpManager, a Gson converter and an RxJava2 call adapter. Every request
 * method takes the same path: createService makes the APIService proxy, the returned Observable
 * runs on the IO scheduler, results move to the Android main thread, and createObserver hands
 * success or failure to the listener. Request methods return nothing, so results arrive only
 * through the listener.
 */
package com.zentaria.http.app;

import com.zentaria.baselib.bean.AppInfo;
import com.zentaria.baselib.utils.MD5Utils;
import com.zentaria.http.bean.BaseResultBean;
import com.zentaria.http.bean.CharGroupBean;
import com.zentaria.http.bean.ChatSettingsInfo;
import com.zentaria.http.bean.HttpResult;
import com.zentaria.http.bean.LocationBean;
import com.zentaria.http.bean.LocationData;
import com.zentaria.http.bean.LocationQueryBean;
import com.zentaria.http.bean.ProtocolDetailInfo;
import com.zentaria.http.bean.ProtocolInfo;
import com.zentaria.http.bean.QrRequest;
import com.zentaria.http.bean.QrResult;
import com.zentaria.http.bean.UserInfo;
import com.zentaria.http.bean.UserPolicy;
import com.zentaria.http.bean.VersionBean;
import com.zentaria.http.interfaces.OnAppResultListener;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * <P>项目APP接口<p/>
 */

public class AppRetrofitClient {

    /**
     * Cache of the holder's client: getInstance copies the holder's object here on the first call,
     * so later calls skip the holder lookup.
     */
    public static AppRetrofitClient instance;
    /**
     * Built once in the constructor and used by every createService call, so all services share
     * the same base URL, HTTP client and converters.
     */
    public Retrofit retrofit;

    /**
     * The first call touches AppRetrofitClientHolder, whose class initialization runs the private
     * constructor; later calls return the cached field.
     */
    public static AppRetrofitClient getInstance() {
        if (instance == null) {
            instance = AppRetrofitClientHolder.getInstance();
        }
        return instance;
    }

    /**
     * Private, so only the holder creates the client. It reads
     * AppHttpManager.getInstance().httpClient at construction time, so AppHttpManager must be able
     * to supply its client by the first getInstance call.
     */
    private AppRetrofitClient() {
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        // APIService endpoint paths resolve relative to this URL, and Retrofit rejects a base URL
        // whose path does not end with '/'.
        retrofitBuilder.baseUrl("http://203.0.113.10:7070/api/");
        // Reuses the OkHttp client held by AppHttpManager, so whatever that client is configured
        // with applies to every call made here.
        retrofitBuilder.client(AppHttpManager.getInstance().httpClient);
        // Gson turns each JSON response body into the declared return type of the APIService
        // method, such as VersionBean or HttpResult<ChatSettingsInfo>.
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
        // Lets APIService methods return RxJava2 Observables instead of Retrofit Call objects;
        // without it, invoking those methods would fail for lack of a call adapter.
        retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());

        retrofit = retrofitBuilder.build();
    }

    /**
     * Builds an implementation of the given Retrofit interface from the shared retrofit. Each
     * request method calls it afresh for APIService rather than storing the proxy.
     */
    public final <T> T createService(Class<T> service) {
        return retrofit.create(service);
    }


    /**
     * 创建监听
     */
    public final <T> Observer createObserver(final OnAppResultListener<T> resultListener) {
        // Adapts the listener to RxJava. onNext passes the converted body to onSuccess, and
        // onError passes the failure to onError, including HTTP error statuses, which the Rx
        // adapter reports as errors, and conversion failures. onSubscribe and onComplete do
        // nothing. A null listener is allowed, and results are then dropped. The observer is
        // returned as a raw Observer so every request method can subscribe it whatever its element
        // type.
        Observer<T> observer = new Observer<T>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            // For a Retrofit call Observable this runs once with the converted body, on the main
            // thread because each caller applies observeOn first.
            @Override
            public void onNext(T o) {
                if (resultListener != null) {
                    resultListener.onSuccess(o);
                }
            }

            // Receives the request's single terminal failure. It forwards only when a listener was
            // given.
            @Override
            public void onError(Throwable e) {
                if (resultListener != null) {
                    resultListener.onError(e);
                }

            }

            // Nothing to report here, because the result was already delivered in onNext.
            @Override
            public void onComplete() {

            }
        };
        return observer;
    }

    /**
     * Initialization-on-demand holder. The JVM initializes this nested class, and so constructs
     * the client, only on first access, and class initialization runs once even if several threads
     * call getInstance together.
     */
    public static class AppRetrofitClientHolder {
        public static AppRetrofitClient instance = new AppRetrofitClient();

        public static AppRetrofitClient getInstance() {
            return instance;
        }
    }


    /**
     * Uses raw Observable and listener types, so whatever getWelcomePage declares reaches
     * onSuccess unchecked and the listener must cast it. The only argument passed is true.
     */
    public void getAdsInfo(final OnAppResultListener resultListener) {
        Observable observable = createService(APIService.class).getWelcomePage(true);
        // Subscribing is what sends the request; building the Observable alone does nothing.
        // subscribeOn moves the HTTP call off the caller's thread, and observeOn brings the result
        // back to the main thread so listeners may update views. The same chain repeats in every
        // method below.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createObserver(resultListener));
    }


    /**
     * Sends userId, start and offset unchanged, followed by a fixed literal that several other
     * methods below also pass as their last argument.
     */
    public void updateMuteInfo(String userId, String start, int offset, final OnAppResultListener<HttpResult> resultListener) {
        Observable<HttpResult> observable = createService(APIService.class).updateMuteInfo(userId, start, offset, "juhui");
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createObserver(resultListener));
    }

    /**
     * Reads empno, startTime, endTime and page from bean before any request exists, so a null bean
     * throws NullPointerException on the caller's thread and the listener is never called. The
     * body is converted into LocationData: a total and one page of LocationBean rows.
     */
    public void queryLocationHistory(LocationQueryBean bean, final OnAppResultListener<LocationData> resultListener) {
        Observable<LocationData> observable = createService(APIService.class).getLocationList(bean.empno, bean.startTime, bean.endTime, bean.page, "juhui");
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createObserver(resultListener));
    }

    /**
     * Coordinates are sent as strings built with + "": 121.5 becomes "121.5", and very small
     * values switch to exponent form, e.g. 0.0001 becomes "1.0E-4". Only id, name, sign time,
     * location text and the coordinates are sent; postStatus and type stay local. A null bean
     * throws before the request.
     */
    public void uploadLocation(LocationBean bean, final OnAppResultListener<HttpResult> resultListener) {
        Observable<HttpResult> observable = createService(APIService.class).postLocation(bean.staffId, bean.staffName, bean.showSignTime, bean.location, bean.longitude + "", bean.latitude + "", "juhui");
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createObserver(resultListener));
    }

    /**
     * Same argument shape as updateMuteInfo, but calls updateChatTop.
     */
    public void updateChatTop(String userId, String start, int offset, final OnAppResultListener<HttpResult> resultListener) {
        Observable<HttpResult> observable = createService(APIService.class).updateChatTop(userId, start, offset, "juhui");
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createObserver(resultListener));
    }

    /**
     * The reply's data is typed as String, so Gson accepts only a JSON string or primitive there;
     * an object in data fails conversion and reaches onError.
     */
    public void getHandleAddItem(String userNo, final OnAppResultListener<HttpResult<String>> resultListener) {
        Observable<HttpResult<String>> observable = createService(APIService.class).loadCommonApps(userNo);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createObserver(resultListener));
    }

    /**
     * 查询版本信息
     */
    public void getVersion(final OnAppResultListener<VersionBean> resultListener) {
        // Always sends the literal "android" as checkUpdate's only argument; the body is converted
        // to VersionBean.
        Observable<VersionBean> observable = createService(APIService.class).checkUpdate("android");
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createObserver(resultListener));
    }

    /**
     * 查询会议室及聊天群的入口配置
     */
    public void getAppInfoList(String userNo, final OnAppResultListener<List<AppInfo>> resultListener) {
        // Because the converter targets List<AppInfo>, the body must be a JSON array; an object
        // body fails conversion and reaches onError.
        Observable<List<AppInfo>> observable = createService(APIService.class).getHrConfigs(userNo);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createObserver(resultListener));
    }

    /**
     * 用户登录
     */
    public void login(String userId, String password, String userIp, String description, final OnAppResultListener<HttpResult> resultListener) {
        // Any exception thrown while hashing the password or setting up the request is only
        // printed, and the listener then gets no callback. Failures of the request itself still
        // reach onError through the observer.
        try {
            // Only the hash returned by MD5Utils.getStringMd5 goes into the request; the raw
            // password is not passed on.
            String newPass = MD5Utils.getStringMd5(password);
            // The fourth and sixth arguments are the same fixed literal, with description between
            // them.
            Observable<HttpResult> observable = createService(APIService.class).login(userId, newPass, userIp, "Smack", description, "Smack");
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(createObserver(resultListener));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 查询二维码串码
     */
    public void scanQrLogin(QrRequest qrRequest, final OnAppResultListener<QrResult> resultListener) {
        // Unpacks eight QrRequest fields positionally, so their order must stay aligned with
        // loadQrCode's parameters. A null qrRequest throws before any request is made.
        Observable<QrResult> observable = createService(APIService.class).loadQrCode(qrRequest.projectName, qrRequest.projectCode, qrRequest.uuid, qrRequest.userIp, qrRequest.mac, qrRequest.userNo, qrRequest.phoneIp, qrRequest.appType);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createObserver(resultListener));
    }

    public void getFileAllowUsers(String userId, final OnAppResultListener<Object> resultListener) {
        // With the body typed as Object, Gson gives onSuccess an untyped value: a map for a JSON
        // object, a list for an array, and Double for any number.
        Observable<Object> observable = createService(APIService.class).checkTransferable(userId);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createObserver(resultListener));
    }

    /**
     * 保存用户信息
     */
    public void updateProfile(String userId, String qq, String wx, String mobile, final OnAppResultListener<HttpResult> resultListener) {
        // Sends the three contact values exactly as given, followed by the shared fixed literal.
        Observable<HttpResult> observable = createService(APIService.class).updateUserProfile(userId, qq, wx, mobile, "juhui");
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createObserver(resultListener));
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo(String userId, final OnAppResultListener<List<UserInfo>> resultListener) {
        // Asks about one userId but converts the body to List<UserInfo>, so conversion succeeds
        // only if the reply is a JSON array.
        Observable<List<UserInfo>> observable = createService(APIService.class).getUserInfos(userId);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createObserver(resultListener));
    }

    public void getChatSettings(String userId, final OnAppResultListener<HttpResult<ChatSettingsInfo>> resultListener) {
        // The type argument makes Gson build data as a ChatSettingsInfo holding muteInfo and
        // chatTopInfo.
        Observable<HttpResult<ChatSettingsInfo>> observable = createService(APIService.class).loadChatSettings(userId, "juhui");
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createObserver(resultListener));
    }

    /**
     * 获取用户权限
     */
    public void getUserPolicy(String userId, final OnAppResultListener<UserPolicy> resultListener) {
        // Passes the literal "android" first and userId second.
        Observable<UserPolicy> observable = createService(APIService.class).getUserPolicy("android", userId);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createObserver(resultListener));
    }

    /**
     * 创建群聊
     */
    public void requestGroupInfo(String userNo, String nickName, String roomId, String groupName, String desc, final OnAppResultListener<BaseResultBean<CharGroupBean>> resultListener) {
        // Passes five strings to updateGroup; msg in the reply is converted to a single
        // CharGroupBean.
        Observable<BaseResultBean<CharGroupBean>> observable = createService(APIService.class).updateGroup(userNo, nickName, roomId, groupName, desc);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createObserver(resultListener));
    }

    /**
     * 保存群聊设置
     */
    public void saveSetting(String userNo,String nickName,String subject,String roomId,final OnAppResultListener<BaseResultBean<String>> resultListener){
        // Passes userNo, nickName, subject and roomId to saveGroupSettings in that order; msg is
        // read as a String.
        Observable<BaseResultBean<String>> observable=createService(APIService.class).saveGroupSettings(userNo,nickName,subject,roomId);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createObserver(resultListener));
    }

    /**
     * 通过RoomId查询群聊设置
     */
    public void queryStatus(String roomId,String token,final OnAppResultListener<Object> resultListener){
        // Calls getRoomStatus with roomId and token; as in getFileAllowUsers, the body arrives as
        // an untyped Gson value.
        Observable<Object> observable=createService(APIService.class).getRoomStatus(roomId,token);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createObserver(resultListener));
    }

    /**
     * 查询群聊列表
     */
    public void getGroupInfo(String userNo,String key,String operation,final OnAppResultListener<BaseResultBean<CharGroupBean>> resultListener){
        // Calls queryGroup with userNo, key and operation; msg is converted to one CharGroupBean.
        Observable<BaseResultBean<CharGroupBean>> observable=createService(APIService.class).queryGroup(userNo,key,operation);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createObserver(resultListener));
    }

    /**
     * 搜索群聊
     */
    public void queryUserGroups(String userNo,String roomId,final OnAppResultListener<BaseResultBean<List<CharGroupBean>>> resultListener){
        // Calls APIService.createGroup with only userNo and roomId and null for its last three
        // arguments; msg is converted to a list of CharGroupBean.
        Observable<BaseResultBean<List<CharGroupBean>>> observable=createService(APIService.class).createGroup(userNo,roomId,null,null,null);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createObserver(resultListener));
    }

    /**
     * 修改群聊名称
     */
    public void createGroup(String userNo,String group,String subject,final OnAppResultListener<BaseResultBean<String>> resultListener){
        // Calls renameGroup with userNo, group and subject; msg is read as a String.
        Observable<BaseResultBean<String>> observable=createService(APIService.class).renameGroup(userNo,group,subject);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createObserver(resultListener));
    }

    /**
     * 修改群聊中的名称
     */
    public void updateGroupName(String userNo,String group,String subject,final OnAppResultListener<BaseResultBean<String>> resultListener){
        // Calls setGroupName with userNo, group and subject in that order.
        Observable<BaseResultBean<String>> observable=createService(APIService.class).setGroupName(userNo,group,subject);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createObserver(resultListener));
    }

    /**
     * 退出群聊
     */
    public void quitGroup(String userNo,String group,String subject,final OnAppResultListener<BaseResultBean<String>> resultListener){
        // Calls leaveGroup with userNo, group and subject in that order.
        Observable<BaseResultBean<String>> observable=createService(APIService.class).leaveGroup(userNo,group,subject);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createObserver(resultListener));
    }

    /**
     * 删除某人
     */
    public void addGroupAccount(String userNo,String subject,String room,final OnAppResultListener<BaseResultBean<String>> resultListener){
        // Calls removeGroupMember, passing subject before room.
        Observable<BaseResultBean<String>> observable=createService(APIService.class).removeGroupMember(userNo,subject,room);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createObserver(resultListener));
    }

    /**
     * 添加人员
     */
    public void searchUser(String userNo,String group,final OnAppResultListener<List<UserInfo>> resultListener){
        // Calls searchUsers with userNo and group; the body must be a JSON array of UserInfo.
        Observable<List<UserInfo>> observable=createService(APIService.class).searchUsers(userNo,group);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createObserver(resultListener));
    }

    /**
     * 获取签署状态
     */
    public void signProtocol(String groupId,String nickName,final OnAppResultListener<HttpResult> resultListener){
        // Passes groupId and nickName, then the shared fixed literal and "android".
        Observable<HttpResult> observable=createService(APIService.class).signProtocol(groupId,nickName,"juhui","android");
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createObserver(resultListener));
    }

    public void postData(String userId,String content,final OnAppResultListener<HttpResult> resultListener){
        // Passes userId and content only, with no fixed literal.
        Observable<HttpResult> observable=createService(APIService.class).postData(userId,content);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createObserver(resultListener));
    }

    public void getSignedProtocols(String groupId,final OnAppResultListener<List<ProtocolInfo>> resultListener){
        // Same arguments as getUnsignedProtocols; only the endpoint differs. The body must be a
        // JSON array of ProtocolInfo.
        Observable<List<ProtocolInfo>> observable=createService(APIService.class).getSignedProtocols(groupId,"juhui");
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createObserver(resultListener));
    }

    public void getUnsignedProtocols(String groupId,final OnAppResultListener<List<ProtocolInfo>> resultListener){
        // Mirrors getSignedProtocols but calls getUnsignedProtocols.
        Observable<List<ProtocolInfo>> observable=createService(APIService.class).getUnsignedProtocols(groupId,"juhui");
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createObserver(resultListener));
    }

    /**
     * 签核文档详情
     */
    public void getProtocolDetail(String nickName,final OnAppResultListener<ProtocolDetailInfo> resultListener){
        // Calls getProtocolDetail with nickName and the shared literal; the body converts to one
        // ProtocolDetailInfo.
        Observable<ProtocolDetailInfo> observable=createService(APIService.class).getProtocolDetail(nickName,"juhui");
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createObserver(resultListener));
    }

    public void deleteGroup(String staffId,String staffName,String staffMobile,String staffEmail,final OnAppResultListener<BaseResultBean<String>> resultListener){
        // Calls addGroupMember with the four staff values in this order; msg is read as a String.
        Observable<BaseResultBean<String>> observable=createService(APIService.class).addGroupMember(staffId,staffName,staffMobile,staffEmail);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createObserver(resultListener));
    }

    /**
     * 查询等级的列表
     */
    public void getAppList(String nickName,final OnAppResultListener<Object> resultListener){
        // Calls getAppLevelList with nickName and the shared literal; the body arrives as an
        // untyped Gson value.
        Observable<Object> observable=createService(APIService.class).getAppLevelList(nickName,"juhui");
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createObserver(resultListener));
    }

    /**
     * 注册设备
     */
    public void deviceAction(String account, String deviceType, String deviceToken, String clientInfo, final OnAppResultListener<HttpResult> resultListener) {
        // Passes the four values to registerDevice unchanged, with no fixed literal.
        Observable<HttpResult> observable = createService(APIService.class).registerDevice(account, deviceType, deviceToken, clientInfo);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createObserver(resultListener));
    }

    /**
     * 保存常用应用
     */
    public void submitForm(String userNo, String appsCode, final OnAppResultListener<HttpResult> resultListener) {
        // Sends appsCode as given to updateCommonApps; nothing here encodes or checks it.
        Observable<HttpResult> observable = createService(APIService.class).updateCommonApps(userNo, appsCode);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createObserver(resultListener));
    }

    /**
     * 检查员工可否转用户或用户组
     */
    public void checkUserAccessInfo(String empnoSender, String empnoLoader, final OnAppResultListener<Object> resultListener) {
        // Calls checkGroupTransable with the sender and receiver numbers in that order; the body
        // arrives as an untyped Gson value.
        Observable<Object> observable = createService(APIService.class).checkGroupTransable(empnoSender, empnoLoader);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createObserver(resultListener));
    }

}
