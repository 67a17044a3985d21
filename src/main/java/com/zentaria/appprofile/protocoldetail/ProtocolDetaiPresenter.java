/*
 * Fetches one protocol's detail through the app HTTP client and hands it to the attached
 * ProtocolDetailView. Both callbacks log the outcome and close the view's dialog, but only a
 * success passes the result on. Each checks that the view is still attached, because the reply may
 * arrive after the screen has gone.
 */
package com.zentaria.appprofile.protocoldetail;

import android.text.TextUtils;

import com.zentaria.baselib.CLogUtil;
import com.zentaria.business.mvp.ZentariaPresenter;
import com.zentaria.common.utils.ToastUtil;
import com.zentaria.http.ZentariaHttpClient;
import com.zentaria.http.bean.ProtocolDetailInfo;
import com.zentaria.http.interfaces.OnAppResultListener;

public class ProtocolDetaiPresenter extends ZentariaPresenter<ProtocolDetailView> {
    public void loadProtocolDetail(String protocolId) {
        if (TextUtils.isEmpty(protocolId)) {
            ToastUtil.showShortToast("協議號不能為空");
        }
        // The method returns nothing; the result or error comes back only through this listener.
        ZentariaHttpClient.getInstance().getAppClient().getProtocolDetail(protocolId, new OnAppResultListener<ProtocolDetailInfo>() {
            @Override
            public void onSuccess(final ProtocolDetailInfo mProtocolInfo) {
                CLogUtil.d("getUnsignedProtocols", "=======" + mProtocolInfo);
                if(getView() != null && isViewAttached()) {
                    // The dialog is closed before the content is shown, so a failed render still
                    // leaves no spinner behind.
                    getView().dismissDialog();
                    getView().showProtocolDetail(mProtocolInfo);
                }
            }

            @Override
            public void onError(final Throwable throwable) {
                CLogUtil.d("getUnsignedProtocols", "===throwable====" + throwable.getLocalizedMessage());
                if(getView() != null && isViewAttached()) {
                    getView().dismissDialog();
                }
            }
        });

    }
}
