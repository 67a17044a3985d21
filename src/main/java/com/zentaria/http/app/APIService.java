/*
 * Declares the Retrofit endpoints of the main app server: each method is a POST to a path relative
 * to the client's base URL, and most send form fields whose wire names come from the @Field
 * annotations, not the Java parameter names (registerDevice sends empNo as account, updateMuteInfo
 * sends loginName as userNo). Each call returns an RxJava Observable, so nothing is sent until it
 * is subscribed. AppHttpManager's interceptor recognises plugins/ssoLogin/login by substring to
 * run its key exchange, so that path must change in both places together.
 */
package com.zentaria.http.app;

import com.zentaria.baselib.bean.AppInfo;
import com.zentaria.http.bean.AdsInfo;
import com.zentaria.http.bean.BaseResultBean;
import com.zentaria.http.bean.CharGroupBean;
import com.zentaria.http.bean.ChatSettingsInfo;
import com.zentaria.http.bean.HttpResult;
import com.zentaria.http.bean.LocationData;
import com.zentaria.http.bean.ProtocolDetailInfo;
import com.zentaria.http.bean.ProtocolInfo;
import com.zentaria.http.bean.QrResult;
import com.zentaria.http.bean.UserInfo;
import com.zentaria.http.bean.UserPolicy;
import com.zentaria.http.bean.VersionBean;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface APIService {

    @POST("test")
    Observable<Object> ping();

    //登录
    @FormUrlEncoded
    @POST("plugins/ssoLogin/login")
    Observable<HttpResult> login(
            @Field("empNo") String empNo,
            @Field("pwd") String pwd,
            @Field("token") String token,
            @Field("device") String device,
            @Field("ip") String ip,
            @Field("sysCode") String sysCode
    );


    //注册设备
    @FormUrlEncoded
    @POST("plugins/ssoLogin/device")
    Observable<HttpResult> registerDevice(
            @Field("account") String empNo,
            @Field("deviceType") String deviceType,
            @Field("deviceToken") String deviceToken,
            @Field("clientInfo") String clientInfo
    );

    //获取用户策略
    @FormUrlEncoded
    @POST("plugins/ssoLogin/getUserPolicy")
    Observable<UserPolicy> getUserPolicy(
            @Field("device") String device,
            @Field("empno") String empno
    );

    //上传日志到服务器
    @Multipart
    @POST("fileTransfer/logCollect")
    Observable<Object> uploadLogFile(
            @Part MultipartBody.Part file,
            @Part("empno") RequestBody empno,
            @Part("deviceCode") RequestBody deviceCode,
            @Part("deviceType") RequestBody deviceType
    );

    //拉取二维码
    @FormUrlEncoded
    @POST("plugins/ssoLogin/qrCode")
    Observable<QrResult> loadQrCode(
            @Field("projectName") String projectName,
            @Field("projectCode") String projectCode,
            @Field("uuid") String uuid,
            @Field("userIp") String userIp,
            @Field("mac") String mac,
            @Field("userNo") String userNo,
            @Field("phoneIp") String phoneIp,
            @Field("appType") String appType
    );

    //发表定位信息
    @FormUrlEncoded
    @POST("locations/postLocation")
    Observable<HttpResult> postLocation(
            @Field("empno") String empno,
            @Field("empName") String empName,
            @Field("signTime") String signTime,
            @Field("location") String location,
            @Field("longitude") String longitude,
            @Field("latitude") String latitude,
            @Field("sysCode") String sysCode
    );

    //定位信息列表
    @FormUrlEncoded
    @POST("locations/list")
    Observable<LocationData> getLocationList(
            @Field("empno") String empno,
            @Field("startTime") String startTime,
            @Field("endTime") String endTime,
            @Field("page") int page,
            @Field("sysCode") String sysCode
    );

    //获得应用请求配置
    @FormUrlEncoded
    @POST("hr/configs")
    Observable<List<AppInfo>> getHrConfigs(
            @Field("empno") String empno
    );

    //创建群组
    @FormUrlEncoded
    @POST("plugins/ssoLogin/group")
    Observable<BaseResultBean<List<CharGroupBean>>> createGroup(
            @Field("action") String action,
            @Field("owner") String owner,
            @Field("groupName") String groupName,
            @Field("groupId") String groupId,
            @Field("account") String account
    );

    //设置群组的名称
    @FormUrlEncoded
    @POST("plugins/ssoLogin/group")
    Observable<BaseResultBean<String>> setGroupName(
            @Field("action") String action,
            @Field("groupName") String groupName,
            @Field("groupId") String groupId
    );

    //查询群组资料
    @FormUrlEncoded
    @POST("plugins/ssoLogin/group")
    Observable<BaseResultBean<CharGroupBean>> queryGroup(
            @Field("action") String action,
            @Field("owner") String owner,
            @Field("groupId") String groupId
    );


    //移除人员
    @FormUrlEncoded
    @POST("plugins/ssoLogin/group")
    Observable<BaseResultBean<String>> removeGroupMember(
            @Field("action") String action,
            @Field("groupId") String groupId,
            @Field("account") String account
    );

    //添加人员
    @FormUrlEncoded
    @POST("plugins/ssoLogin/group")
    Observable<BaseResultBean<String>> addGroupMember(
            @Field("action") String action,
            @Field("owner") String owner,
            @Field("groupId") String groupId,
            @Field("account") String account
    );

    //修改群名称
    @FormUrlEncoded
    @POST("plugins/ssoLogin/group")
    Observable<BaseResultBean<String>> renameGroup(
            @Field("action") String action,
            @Field("owner") String owner,
            @Field("groupName") String groupName
    );

    //离开群组
    @FormUrlEncoded
    @POST("plugins/ssoLogin/group")
    Observable<BaseResultBean<String>> leaveGroup(
            @Field("action") String action,
            @Field("groupId") String groupId,
            @Field("account") String account
    );

    //更新群组（rename,members）
    @FormUrlEncoded
    @POST("plugins/ssoLogin/group")
    Observable<BaseResultBean<CharGroupBean>> updateGroup(
            @Field("action") String action,
            @Field("owner") String owner,
            @Field("groupName") String groupName,
            @Field("groupId") String groupId,
            @Field("account") String account
    );

    //修改用户资料
    @FormUrlEncoded
    @POST("plugins/notification_service/updateUserProfile")
    Observable<HttpResult> updateUserProfile(
            @Field("username") String username,
            @Field("email") String email,
            @Field("department") String department,
            @Field("contacts") String contacts,
            @Field("sysCode") String sysCode
    );

    //根据用户账号拉取用户信息
    @FormUrlEncoded
    @POST("plugins/notification_service/getUserInfos")
    Observable<List<UserInfo>> getUserInfos(
            @Field("usernames") String usernames
    );

    //获取搜索到的用户
    @FormUrlEncoded
    @POST("plugins/notification_service/searchUsers")
    Observable<List<UserInfo>> searchUsers(
            @Field("code") String code,
            @Field("simpleName") String simpleName
    );

    //检查版本更新
    @FormUrlEncoded
    @POST("hr/updateCheck")
    Observable<VersionBean> checkUpdate(
            @Field("deviceType") String deviceType
    );

    //获得当前的欢迎页
    @FormUrlEncoded
    @POST("hr/currentWelcomePage")
    Observable<AdsInfo> getWelcomePage(
            @Field("withImage") boolean withImage
    );

    //获得聊天设置信息
    @FormUrlEncoded
    @POST("hr/loadChatSettingsInfo")
    Observable<HttpResult<ChatSettingsInfo>> loadChatSettings(
            @Field("userNo") String userNo,
            @Field("sysCode") String sysCode
    );

    //拉取常用应用
    @FormUrlEncoded
    @POST("hr/loadCommonApps")
    Observable<HttpResult<String>> loadCommonApps(
            @Field("userNo") String userNo
    );

    //保存常用应用
    @FormUrlEncoded
    @POST("hr/updateCommonApps")
    Observable<HttpResult> updateCommonApps(
            @Field("userNo") String userNo,
            @Field("appsCode") String appsCode
    );

    //检查是否可以转发
    @FormUrlEncoded
    @POST("hr/transable")
    Observable<Object> checkTransferable(
            @Field("empno") String empno
    );

    //拉取应用级别和应用列表
    @FormUrlEncoded
    @POST("appsLevel/appLevelAndAppList")
    Observable<Object> getAppLevelList(
            @Field("empno") String empno,
            @Field("sysCode") String sysCode
    );

    //获得没有签署的协议
    @FormUrlEncoded
    @POST("pac/getUnsignedProtocols")
    Observable<List<ProtocolInfo>> getUnsignedProtocols(
            @Field("username") String username,
            @Field("sysCode") String sysCode
    );

    //获得已经签署的协议
    @FormUrlEncoded
    @POST("pac/getSignedProtocols")
    Observable<List<ProtocolInfo>> getSignedProtocols(
            @Field("username") String username,
            @Field("sysCode") String sysCode
    );

    //获得协议内容
    @FormUrlEncoded
    @POST("pac/protocolDetail")
    Observable<ProtocolDetailInfo> getProtocolDetail(
            @Field("pid") String pid,
            @Field("sysCode") String sysCode
    );

    //发表协议签名信息
    @FormUrlEncoded
    @POST("pac/signProtocol")
    Observable<HttpResult> signProtocol(
            @Field("username") String username,
            @Field("pid") String pid,
            @Field("sysCode") String sysCode,
            @Field("device") String device
    );

    //上传静音设置
    @FormUrlEncoded
    @POST("hr/updateMuteInfo")
    Observable<HttpResult> updateMuteInfo(
            @Field("userNo") String loginName,
            @Field("empNos") String empNos,
            @Field("isUnMute") int isUnMute,
            @Field("sysCode") String sysCode
    );

    //上传聊天置顶设置
    @FormUrlEncoded
    @POST("hr/updateChatTop")
    Observable<HttpResult> updateChatTop(
            @Field("userNo") String userNo,
            @Field("empNos") String empNos,
            @Field("isDelTop") int isDelTop,
            @Field("sysCode") String sysCode
    );

    //检查员工可否转用户或用户组
    @FormUrlEncoded
    @POST("hr/groupTransable")
    Observable<Object> checkGroupTransable(
            @Field("empnoSender") String empnoSender,
            @Field("empnoLoader") String empnoLoader
    );

    //保存群聊设置
    @FormUrlEncoded
    @POST("plugins/ssoLogin/groupSettings")
    Observable<BaseResultBean<String>> saveGroupSettings(
            @Field("userNo") String userNo,
            @Field("nickName") String nickName,
            @Field("subject") String subject,
            @Field("roomId") String roomId
    );

    //查询群聊状态
    @FormUrlEncoded
    @POST("plugins/ssoLogin/roomStatus")
    Observable<Object> getRoomStatus(
            @Field("roomId") String roomId,
            @Field("token") String token
    );

    //提交数据
    @FormUrlEncoded
    @POST("hr/postData")
    Observable<HttpResult> postData(
            @Field("userId") String userId,
            @Field("content") String content
    );

}
