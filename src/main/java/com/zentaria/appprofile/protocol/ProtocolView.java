/*
 * View contract for protocol lists, adding one callback that receives the protocols to display.
 */
package com.zentaria.appprofile.protocol;

import com.zentaria.business.mvp.ZentariaView;
import com.zentaria.http.bean.ProtocolInfo;

import java.util.List;

public interface ProtocolView extends ZentariaView {

    void showProtocols(List<ProtocolInfo> protocolInfos);
}
