/*
 * Callbacks through which FoxLocationPresenter hands query and upload results to the location
 * screens.
 */
package com.zentaria.ipebg.meet.location;

import com.zentaria.business.mvp.ZentariaView;
import com.zentaria.http.bean.LocationBean;
import com.zentaria.http.bean.LocationData;

public interface FoxLocationView extends ZentariaView {

    /**
     * isRefresh is true with data on success and false with null after a failed query.
     */
    void showLocations(LocationData locationListBean, boolean isRefresh);

    /**
     * 上传位置信息结果
     *
     * @param status 0失败 1成功
     */
    void onPostStatusResult(int status, LocationBean postBean);
}
