/*
 * View contract through which the protocol presenter delivers a loaded protocol detail.
 */
package com.zentaria.appprofile.protocoldetail;

import com.zentaria.business.mvp.ZentariaView;
import com.zentaria.http.bean.ProtocolDetailInfo;

public interface ProtocolDetailView extends ZentariaView {
    void showProtocolDetail(ProtocolDetailInfo mProtocolDetail);
}
