/*
 * Sends location queries and uploads through the app HTTP client and reports back to the attached
 * FoxLocationView. A progress dialog is shown for each request and dismissed when the answer
 * arrives. Every callback checks that the view is still attached and does nothing otherwise. Query
 * rows are reshaped into a newest-first list with a day header before each new day. Upload answers
 * are reduced to a 0 or 1 status returned with the bean that was sent.
 */
package com.zentaria.ipebg.meet.location;

import com.zentaria.business.mvp.ZentariaPresenter;
import com.zentaria.common.utils.DateUtil;
import com.zentaria.common.utils.TextUtil;
import com.zentaria.http.ZentariaHttpClient;
import com.zentaria.http.bean.HttpResult;
import com.zentaria.http.bean.LocationBean;
import com.zentaria.http.bean.LocationData;
import com.zentaria.http.bean.LocationQueryBean;
import com.zentaria.http.interfaces.OnAppResultListener;
import com.zentaria.http.utils.ErrorHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class FoxLocationPresenter extends ZentariaPresenter<FoxLocationView> {
    /** 查询位置信息 */
    public void queryLocations(LocationQueryBean queryBean) {
        if (getView() != null && isViewAttached()) {
            getView().showDialog();
        }
        ZentariaHttpClient.getInstance().getAppClient().queryLocationHistory(queryBean, new OnAppResultListener<LocationData>() {
            @Override
            public void onSuccess(LocationData r) {
                if (getView() != null && isViewAttached()) {
                    getView().dismissDialog();
                    // With no rows, the data is passed on unchanged.
                    if (r.total > 0) {
                        // Descending by showSignTime parsed as epoch milliseconds, so the loop
                        // below sees each day's rows together.
                        Collections.sort(r.rows, (o1, o2) -> {
                            long t1 = Long.parseLong(o2.showSignTime) - Long.parseLong(o1.showSignTime);
                            return (int) t1;
                        });
                        List<LocationBean> locationBeans = new ArrayList<>();
                        String current = null;
                        // Adds a header whenever a row's yyyy-MM-dd differs from the previous
                        // row's. Rows at D 10:00, D 09:00 and D-1 18:00 become [header D, row,
                        // row, header D-1, row]. Headers have type 1 and carry the date in
                        // showSignTime.
                        for (LocationBean locationBean : r.rows) {
                            String now = DateUtil.formatDate(new Date(Long.parseLong(locationBean.showSignTime)), "yyyy-MM-dd");
                            if (TextUtil.isEmpty(current)) {
                                current = now;
                                LocationBean dayAdd = new LocationBean();
                                dayAdd.type = 1;
                                dayAdd.showSignTime = now;
                                locationBeans.add(dayAdd);
                            } else {
                                if (!current.equals(now)) {
                                    current = now;
                                    LocationBean dayAdd = new LocationBean();
                                    dayAdd.type = 1;
                                    dayAdd.showSignTime = now;
                                    locationBeans.add(dayAdd);
                                }
                            }
                            // Each returned row's staffId is overwritten with a fixed literal
                            // before it is listed.
                            locationBean.staffId = "H0000000";
                            locationBeans.add(locationBean);
                        }
                        r.rows = locationBeans;
                    }
                    getView().showLocations(r, true);
                }
            }

            @Override
            public void onError(Throwable e) {
                String str = ErrorHandler.describeError(e);
                if (getView() != null && isViewAttached()) {
                    getView().dismissDialog();
                    getView().onError(str);
                    // Passing null with false tells the view only to end its loading state.
                    getView().showLocations(null, false);
                }
            }
        });
    }

    public void postLocation(LocationBean bean) {
        if (getView() != null && isViewAttached()) {
            getView().showDialog();
        }
        ZentariaHttpClient.getInstance().getAppClient().uploadLocation(bean, new OnAppResultListener<HttpResult>() {
            @Override
            public void onSuccess(HttpResult r) {
                if (getView() != null && isViewAttached()) {
                    getView().dismissDialog();
                    // Only response code "0" gives status 1; any other code or a transport error
                    // gives 0. The same bean goes back so the view can match it by showSignTime.
                    if ("0".equals(r.getCode())) {
                        getView().onPostStatusResult(1, bean);
                    } else {
                        getView().onPostStatusResult(0, bean);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                String str = ErrorHandler.describeError(e);
                if (getView() != null && isViewAttached()) {
                    getView().dismissDialog();
                    getView().onError(str);
                    getView().onPostStatusResult(0, bean);
                }
            }
        });
    }
}
