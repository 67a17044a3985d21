/*
 * Loads protocol lists for a user from the app HTTP client and pushes them to the view.
 * loadProtocols picks the request by type: "1" loads signed protocols, "2" loads unsigned ones,
 * and any other value, including null, loads nothing. Both loads return early on an empty user
 * name. Each callback touches the view only while it is attached, and it dismisses the dialog
 * first. Only a failed signed load shows an error message; a failed unsigned load just logs and
 * closes the dialog.
 */
package com.zentaria.appprofile.protocol;

import android.text.TextUtils;

import com.zentaria.baselib.CLogUtil;
import com.zentaria.business.mvp.ZentariaPresenter;
import com.zentaria.http.ZentariaHttpClient;
import com.zentaria.http.bean.ProtocolInfo;
import com.zentaria.http.interfaces.OnAppResultListener;
import com.zentaria.http.utils.ErrorHandler;

import java.util.List;

public class ProtocolPresenter extends ZentariaPresenter<ProtocolView> {

    public void loadProtocols(String username, String protocolType) {
        // TextUtils.equals accepts null, so a missing type falls through both branches without an
        // exception.
        if (TextUtils.equals("1", protocolType)) {
            //已簽署協議
            loadSignedProtocols(username);
        } else if (TextUtils.equals("2", protocolType)) {
            loadUnsignedProtocols(username);
        }
    }

    public void loadUnsignedProtocols(String username) {

        if (TextUtils.isEmpty(username)) {
            return;
        }
        ZentariaHttpClient.getInstance().getAppClient().getUnsignedProtocols(
                username, new OnAppResultListener<List<ProtocolInfo>>() {
                    @Override
                    public void onSuccess(List<ProtocolInfo> protocolInfos) {

                        // The size is logged before the attach check, so this line runs even after
                        // the screen is gone.
                        CLogUtil.d("getUnsignedProtocols", "=======" + protocolInfos.size());
                        if (getView() != null && isViewAttached()) {
                            getView().dismissDialog();
                            getView().showProtocols(protocolInfos);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Unlike the signed load, no error text reaches the view here, so the user
                        // only sees the dialog close.
                        CLogUtil.d("getUnsignedProtocols", "===throwable====" + throwable.getLocalizedMessage());
                        if (getView() != null && isViewAttached()) {
                            getView().dismissDialog();
                        }
                    }
                });
    }

    public void loadSignedProtocols(String username) {
        // TextUtils.isEmpty is true for both null and "", and in that case no request is sent and
        // the view is not notified.
        if (TextUtils.isEmpty(username)) {
            return;
        }

        ZentariaHttpClient.getInstance().getAppClient().getSignedProtocols(username, new OnAppResultListener<List<ProtocolInfo>>() {
            @Override
            public void onSuccess(List<ProtocolInfo> protocolInfos) {
                CLogUtil.d("getSignedProtocols", "=======" + protocolInfos.size());
                if (getView() != null && isViewAttached()) {
                    getView().dismissDialog();
                    getView().showProtocols(protocolInfos);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                CLogUtil.d("getSignedProtocols", "===throwable====" + throwable.getLocalizedMessage());

                if (getView() != null && isViewAttached()) {
                    getView().dismissDialog();
                    String errorDesc = ErrorHandler.describeError(throwable);
                    // The shown message is the fixed prefix followed by ErrorHandler's description
                    // of the throwable.
                    getView().onError("協議獲取:" + errorDesc);
                }

            }
        });
    }
}
