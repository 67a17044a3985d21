/*
 * Callbacks VideoPresenter uses to deliver the flattened server list and the decrypted room info
 * to the screen.
 */
package com.zentaria.appprofile.video;

import com.zentaria.business.mvp.ZentariaView;
import com.zentaria.http.bean.RoomInfo;
import com.zentaria.http.bean.ServerInfo;

import java.util.List;

public interface VideoView extends ZentariaView {

    void onServerList(List<ServerInfo> list);

    void onRoomInfo(RoomInfo info);
}
