/*
 * Fetches the friend and group list through the router action "FriendListAction" and forwards it
 * to the contacts view. loadFriends and refreshFriends differ only in which view method receives
 * the result, and each skips the call when no view is attached. A burst of rapid title taps is
 * turned into an upload of a record file to the outer HTTP client.
 */
package com.zentaria.appcontacts;

import com.zentaria.baselib.AppUtils;
import com.zentaria.baselib.CLogUtil;
import com.zentaria.baselib.SPUtils;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.business.listener.OnDataResultListener;
import com.zentaria.business.mvp.ZentariaPresenter;
import com.zentaria.business.router.ARouterUtils;
import com.zentaria.common.utils.TimeUtil;
import com.zentaria.common.utils.ToastUtil;
import com.zentaria.http.ZentariaHttpClient;
import com.zentaria.http.interfaces.OnAppResultListener;

import java.io.File;
import java.util.List;

public class ContractsPresenter extends ZentariaPresenter<ContractsView> {

    /**
     * 获取好友列表和群信息列表的数据
     */
    public void loadFriends() {
        CLogUtil.log("loadDataAsInCaseOfRemarkDataChanged", "====loadData===");
        ARouterUtils.requestData("FriendListAction", null, new OnDataResultListener<List>() {
            @Override
            public void onDataResult(List data) {
                if (getView() != null)
                    getView().showGroups(data);
            }
        });
    }

    /**
     * 刷新好友的数据
     */
    public void refreshFriends() {
        ARouterUtils.requestData("FriendListAction", null, new OnDataResultListener<List>() {
            @Override
            public void onDataResult(List data) {
                if (getView() != null)
                    getView().showGroupsFromReceiver(data);
            }
        });
    }

    /**
     * Counts consecutive rapid taps, and a tap that is not a rapid repeat resets it to zero.
     */
    public int clickCount = 0;

    public void handleTimeCheck() {
        if (TimeUtil.isRapidRepeat()) {
            clickCount++;
            // Fires only at exactly five: after a reset the fifth rapid tap uploads, while a sixth
            // or seventh does nothing until a slow tap resets the count.
            if (clickCount == 5) {
                uploadRecordFile();
            }
        } else {
            clickCount = 0;
        }
    }

    public final void uploadRecordFile() {
        // The username comes from preferences and is lowercased, which needs a non-null stored
        // value.
        String ycumsriUId = PreferencesUtils.getStringPref(AppUtils.getApp(), "username").toLowerCase();
        String filePath = loadRecordFilePath();
        String token = SPUtils.getInstance(AppUtils.getApp()).getString("DEVICETOKEN", "");
        ZentariaHttpClient.getInstance().getOuterClient().uploadLogFile(ycumsriUId, token, filePath, new OnAppResultListener<Object>() {
            @Override
            public void onSuccess(Object data) {
                // On success the local file is deleted and a toast is shown, while onError does
                // nothing and leaves the file in place.
                try {
                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                    ToastUtil.showShortToast("上傳成功!");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }
}
