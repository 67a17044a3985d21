/*
 * Shows the signed-in staff member's uploaded locations, fetched from the server and grouped under
 * day headers. initData asks the presenter for page 1 of a date window ending today and runs on
 * pull to refresh. The loading flag drops calls made while a request is outstanding. The presenter
 * answers through showLocations, which clears the flag and the refresh spinner before passing the
 * rows to the adapter.
 */
package com.zentaria.ipebg.meet.location;

import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zentaria.baselib.GlobalesAppUtil;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.business.mvp.ZentariaActivity;
import com.zentaria.common.utils.DateUtil;
import com.zentaria.http.bean.LocationBean;
import com.zentaria.http.bean.LocationData;
import com.zentaria.http.bean.LocationQueryBean;
import com.zentaria.ipebg.meet.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Route(path = "/chat/locationHistory")
public class FoxLocationHistoryActivity extends ZentariaActivity<FoxLocationView, FoxLocationPresenter> implements FoxLocationView {
    public FoxLocationAdapter adapter;
    public String staffId;
    /**
     * Only ever set to 1 here; it is sent as the query's page number.
     */
    public int page = 0;
    /**
     * Read and written through synchronized accessors; set in initData and cleared in
     * showLocations on both the success and the error path.
     */
    public boolean loading = false;

    @Override
    public int getLayoutID() {
        return R.layout.activity_locations_history;
    }

    @Override
    public String getTitleName() {
        return getString(R.string.location_history_list);
    }

    @Override
    public int getTitleLeftDrawable() {
        return R.mipmap.icon_back;
    }

    @Override
    public FoxLocationPresenter createPresenter() {
        return new FoxLocationPresenter();
    }

    @Override
    public void initData() {
        if (isLoading()) return;
        setLoading(true);
        page = 1;
        LocationQueryBean locationQueryBean = new LocationQueryBean();
        locationQueryBean.page = page;
        locationQueryBean.empno = staffId;
        // The window starts at the date getDateAfterDays returns for -6 and ends at today,
        // formatted yyyy-MM-dd.
        locationQueryBean.startTime = DateUtil.getDateAfterDays(-6);
        locationQueryBean.endTime = DateUtil.formatDate(new Date(), "yyyy-MM-dd");
        presenter.queryLocations(locationQueryBean);
    }

    @Override
    public void initView() {
        staffId = PreferencesUtils.getStringPref(GlobalesAppUtil.appContext, "username").toUpperCase();
        swipeLayout = findViewById(R.id.swipeLayoutHistory);
        swipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        swipeLayout.setOnRefreshListener(this::initData);
        RecyclerView recyclerView = findViewById(R.id.historyRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setAdapter(adapter = new FoxLocationAdapter(new ArrayList<>()));
    }

    @Override
    public boolean isAddWatermark() {
        return false;
    }

    public final synchronized boolean isLoading() {
        return loading;
    }

    public final synchronized void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void showLocations(LocationData locationListBean, boolean isRefresh) {
        setLoading(false);
        swipeLayout.postDelayed(() -> swipeLayout.setRefreshing(false), 50);
        // After a failure the presenter passes null with isRefresh false, so returning here keeps
        // the current list and never reads rows from null.
        if (!isRefresh) return;
        List<LocationBean> rows = locationListBean.rows;
        if (rows != null) {
            adapter.b(rows);
        }
    }

    @Override
    public void onPostStatusResult(int status, LocationBean postBean) {

    }

    @Override
    public void onClickTitleLeft() {
        finish();
    }

    public SwipeRefreshLayout swipeLayout;
}
