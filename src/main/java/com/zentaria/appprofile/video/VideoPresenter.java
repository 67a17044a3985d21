/*
 * Fetches the media server list and a room's join details through the shared MediaSoup client,
 * then hands the results to the attached VideoView. Both calls are asynchronous. loadServers
 * decrypts a hex payload into a map of area names to server arrays and flattens it into one list
 * for onServerList. joinRoom encrypts the entered password, requests the room, and decrypts the
 * room's servers field in place before calling onRoomInfo. Failures are reported through onError
 * with a prefix naming the step that failed.
 */
package com.zentaria.appprofile.video;

import com.zentaria.baselib.CLogUtil;
import com.zentaria.baselib.utils.json.JsonUtils;
import com.zentaria.business.mvp.ZentariaPresenter;
import com.zentaria.common.utils.ScreenUtil;
import com.zentaria.common.utils.algoithm.EncryptUtil;
import com.zentaria.http.ZentariaHttpClient;
import com.zentaria.http.bean.RoomInfo;
import com.zentaria.http.bean.ServerInfo;
import com.zentaria.http.interfaces.OnMediaSoupResultListener;
import com.zentaria.http.utils.ErrorHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoPresenter extends ZentariaPresenter<VideoView> {

    public void loadServers() {
        ZentariaHttpClient.getInstance().getMediaSoupClient().getServerList(new OnMediaSoupResultListener() {
            @Override
            public void onSuccess(Object data) {
                try {
                    // The payload is a hex string that decrypts to a JSON object keyed by area.
                    // Any decrypt or parse failure lands in the catch below, and the view is then
                    // never called.
                    JSONObject serverObject = new JSONObject(EncryptUtil.decryptHexString(data.toString(), "<encryption-key>"));
                    List<ServerInfo> list = new ArrayList<>();
                    // Servers from every area are merged into one list. The view applies the area
                    // filter later.
                    for (Iterator<String> it = serverObject.keys(); it.hasNext(); ) {
                        JSONArray serverArray = serverObject.getJSONArray(it.next().toString());
                        for (int i = 0; i < serverArray.length(); i++) {
                            list.add(JsonUtils.fromJson2(serverArray.get(i).toString(),ServerInfo.class));
                        }
                    }
                    getView().onServerList(list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                String detail = ErrorHandler.describeError(throwable);
                getView().onError("獲取服務器信息:" + detail);
            }
        });
    }

    public void joinRoom(String roomPwd,String pwdFlag) {
        // Only pwdFlag is encrypted. roomPwd is sent as entered, together with the app version.
        String password = EncryptUtil.encryptString(pwdFlag, "<encryption-key>");
        ZentariaHttpClient.getInstance().getMediaSoupClient().getRoomInfo(roomPwd, password, ScreenUtil.getMeetAppVersion(),
                new OnMediaSoupResultListener<RoomInfo>() {
                    @Override
                    public void onSuccess(RoomInfo data) {
                        String getServerInfo = data.getServers();
                        // The servers field arrives encrypted and is replaced with its decrypted
                        // JSON so the view can read it directly. This log uses tag getServerInfo,
                        // which CLogUtil.log does not record.
                        CLogUtil.log("getServerInfo",EncryptUtil.decryptHexString(getServerInfo, "<encryption-key>"));
                        data.setServers(EncryptUtil.decryptHexString(getServerInfo, "<encryption-key>"));
                        getView().onRoomInfo(data);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        String detail = ErrorHandler.describeError(throwable);
                        getView().onError("進入會議:" + detail);
                    }
                });
    }


}
