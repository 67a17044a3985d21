/*
 * Screen for joining a video room. It loads the server list when the view is built, keeps only
 * servers for the current network type ordered after a ping, fills in the nickname, and asks the
 * presenter for room info on join. When room info arrives, it walks the kept areas in order and
 * navigates to the chat screen on the first server with spare capacity. The serverList field is
 * the state shared between the background filtering in onServerList and the selection in
 * onRoomInfo.
 */
package com.zentaria.appprofile.video;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zentaria.appprofile.R;
import com.zentaria.baselib.AppUtils;
import com.zentaria.baselib.CLogUtil;
import com.zentaria.baselib.SPUtils;
import com.zentaria.baselib.utils.ZentariaThreadExecutor;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.baselib.utils.json.JsonUtils;
import com.zentaria.business.bean.UserEntityInfo;
import com.zentaria.business.listener.OnDataResultListener;
import com.zentaria.business.mvp.ZentariaFragment;
import com.zentaria.business.router.ARouterUtils;
import com.zentaria.common.utils.TimeUtil;
import com.zentaria.common.utils.ToastUtil;
import com.zentaria.http.ZentariaHttpClient;
import com.zentaria.http.bean.RoomInfo;
import com.zentaria.http.bean.ServerInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoRoomFragment extends ZentariaFragment<VideoView, VideoPresenter> implements VideoView {

    /**
     * Assigned in initView. initData's callback and onRoomInfo both read it.
     */
    public EditText nickEdit;
    /**
     * Replaced on the main thread once filtering finishes, so a join before that sees the previous
     * list or an empty one.
     */
    public List<ServerInfo> serverList = new ArrayList<>();//篩選後的

    public static VideoRoomFragment newInstance() {
        return new VideoRoomFragment();
    }

    @Override
    public void onServerList(List<ServerInfo> list) {
        // Filtering and pinging run on the shared executor because each ping launches a process
        // and waits for it. Only the final assignment goes back to the main thread.
        ZentariaThreadExecutor.getExecutor().execute(() -> {

            List<ServerInfo> serverList = new ArrayList<>();

            // A missing innerNet preference defaults to INNER_NET, so a fresh install keeps only
            // servers whose area contains 内网. Any other stored value keeps the 外网 ones.
            boolean isInnerNet = SPUtils.getInstance(AppUtils.getContext()).getInt("innerNet", ZentariaHttpClient.NetWorkType.INNER_NET.ordinal()) == ZentariaHttpClient.NetWorkType.INNER_NET.ordinal();
            if (isInnerNet) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getArea().contains("内网")) {
                        serverList.add(list.get(i));
                    }
                }
            } else {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getArea().contains("外网")) {
                        serverList.add(list.get(i));
                    }
                }
            }

            // Each server is pinged once. The elapsed wall time, including starting the ping
            // process, becomes its pingValue; for example, starting at 1000 ms and finishing at
            // 1045 ms gives 45. Servers that do not answer keep their previous pingValue, and an
            // exec failure is only printed.
            for (int i = 0; i < serverList.size(); i++) {
                String ip = serverList.get(i).getIp();
                try {
                    long currentTime = System.currentTimeMillis();
                    // ping's -w deadline is in seconds; a server silent for one second counts as not answering.
                    if (Runtime.getRuntime().exec("ping -c 1 -w 1 " + ip).waitFor() == 0) {
                        long afterCurrentTime = System.currentTimeMillis();
                        ServerInfo serverInfo = serverList.get(i);
                        serverInfo.setPingValue((int) (afterCurrentTime - currentTime));
                        serverList.remove(i);
                        serverList.add(i, serverInfo);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Sorted with ServerInfo's own ordering, which decides which area onRoomInfo tries
            // first.
            Collections.sort(serverList);
            // The field is swapped only after the whole list is built, so a reader sees either the
            // old list or the complete new one, never a partial one.
            new Handler(Looper.getMainLooper()).post(() -> VideoRoomFragment.this.serverList = serverList);
        });
    }

    @Override
    public int getLayoutID() {
        return R.layout.me_video;
    }

    @Override
    public void initData() {
        // User info arrives through a router callback. The text update is moved onto the UI
        // thread, and it is skipped if the fragment has no Activity context at that moment.
        ARouterUtils.requestData("LoadUserInfoAction", null, (OnDataResultListener<UserEntityInfo>) userEntityInfo -> {
            Context context = getContext();
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(() -> {
                    // Without user info, the nickname falls back to the saved userName preference.
                    // In either case the cursor is placed after the text when it is non-empty.
                    if (userEntityInfo == null) {
                        String userName = PreferencesUtils.getStringPref(AppUtils.getContext(), "userName");
                        nickEdit.setText(userName);
                        if (!TextUtils.isEmpty(userName)) {
                            nickEdit.setSelection(userName.length());
                        }
                    } else {
                        String name = userEntityInfo.getUserNick();
                        nickEdit.setText(name);
                        if (!TextUtils.isEmpty(name)) {
                            nickEdit.setSelection(name.length());
                        }
                    }
                });
            }
        });
    }

    @Override
    public VideoPresenter createPresenter() {
        return new VideoPresenter();
    }

    @Override
    public void initView(View rootView) {
        // Server loading starts before the widgets are bound. Its result is only used when a
        // join's room info comes back.
        presenter.loadServers();

        EditText numEdit = rootView.findViewById(R.id.fragment_videoroom_num);
        EditText pwdEdit = rootView.findViewById(R.id.fragment_videoroom_pwd);
        nickEdit = rootView.findViewById(R.id.fragmentVideoRoomName);

        // Room number and password must both be non-empty, and rapid repeat taps are ignored,
        // before the progress dialog is shown and the request is sent. onRoomInfo dismisses the
        // dialog.
        rootView.findViewById(R.id.fragment_videoroom_join).setOnClickListener(v -> {
            String roomPwd = numEdit.getText().toString();
            if (TextUtils.isEmpty(roomPwd)) {
                ToastUtil.showShortToast(getString(R.string.input_room_num));
                return;
            }

            String pwdFlag = pwdEdit.getText().toString();
            if (TextUtils.isEmpty(pwdFlag)) {
                ToastUtil.showShortToast(getString(R.string.input_room_num_pwd));
                return;
            }

            if (TimeUtil.isRapidTap()) {
                return;
            }

            showDialog();

            presenter.joinRoom(roomPwd, pwdFlag);
        });

        // The apply entry is shown only when MEETING_APPLY is exactly the string true. Its click
        // handler is attached either way.
        String meeting_apply = PreferencesUtils.getStringPref(AppUtils.getContext(), "MEETING_APPLY");
        if (meeting_apply.equals("true")) {
            rootView.findViewById(R.id.fragment_videoroom_apply).setVisibility(View.VISIBLE);
        }
        rootView.findViewById(R.id.fragment_videoroom_apply).setOnClickListener(v -> ARouterUtils.navigate(getContext(),"/chat/list"));

    }

    @Override
    public void onRoomInfo(RoomInfo data) {
        try {
            dismissDialog();
            // Areas are tried in serverList order. Within an area, servers are sorted by peernum
            // descending, so the fullest server still below maxnum is picked. Example: peernums 8,
            // 5, 2 with maxnum 6 keep that order; 8 is not below 6, so the server with 5 is
            // chosen. If serverList is still empty or no server has room, nothing navigates.
            for (int i = 0; i < serverList.size(); i++) {
                List<ServerInfo> serverInfoList = new ArrayList<>();
                //當前地區的服務器
                JSONArray areaJsonArray = new JSONObject(data.getServers()).getJSONArray(serverList.get(i).getArea());
                for (int index = 0; index < areaJsonArray.length(); index++) {
                    serverInfoList.add(JsonUtils.fromJson2(areaJsonArray.get(index).toString(), ServerInfo.class));
                }

                Collections.sort(serverInfoList, (o1, o2) -> o2.getPeernum() - o1.getPeernum());

                for (int k = 0; k < serverInfoList.size(); k++) {
                    if (serverInfoList.get(k).getPeernum() < data.getMaxnum()) {
                        CLogUtil.log("getServerInfo", i + "==選中===" + serverList.get(i).getArea());
                        dismissDialog();
                        Bundle bundle = new Bundle();
                        bundle.putString("roomIP", serverInfoList.get(k).getIp());
                        // wsport is stored as text. A non-numeric value throws
                        // NumberFormatException, which is caught below, and no navigation happens.
                        bundle.putInt("roomIPPort", Integer.parseInt(serverInfoList.get(k).getWsport()));
                        bundle.putString("roomId", data.getId() + "");
                        bundle.putString("nickName", nickEdit.getText().toString());

                        ARouterUtils.navigateWithBundle(getContext(), "/chat/index", bundle);

                        // Returning here stops after the first fit, so only one chat screen is
                        // opened.
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
