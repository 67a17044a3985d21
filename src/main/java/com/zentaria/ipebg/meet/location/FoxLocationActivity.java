/*
 * Lets the user capture the device position as a geocoded address, upload it, and keep today's
 * submissions in preferences. initView loads today's stored list and then checks permissions. Once
 * permission is granted and location is on, startLocation fills the current-address text and two
 * alternative radio choices from the first usable fix. submitLocation hands a LocationBean built
 * from that fix to the presenter, whose reply onPostStatusResult merges into the stored list. A
 * CountDownTimer shows a live clock while the screen is resumed.
 */
package com.zentaria.ipebg.meet.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zentaria.baselib.CLogUtil;
import com.zentaria.baselib.GlobalesAppUtil;
import com.zentaria.baselib.permission.CheckPermission;
import com.zentaria.baselib.permission.PermissionUtils;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.baselib.utils.json.JsonUtils;
import com.zentaria.business.mvp.ZentariaActivity;
import com.zentaria.business.router.ARouterUtils;
import com.zentaria.common.utils.DateUtil;
import com.zentaria.common.utils.TextUtil;
import com.zentaria.http.bean.LocationBean;
import com.zentaria.http.bean.LocationData;
import com.zentaria.ipebg.meet.R;
import com.githang.statusbar.StatusBarCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 位置上传
 */
@Route(path = "/chat/location")
public class FoxLocationActivity extends ZentariaActivity<FoxLocationView, FoxLocationPresenter> implements FoxLocationView {
    public FoxLocationAdapter adapter;
    public String staffId;
    public TextView timerTextView;
    public CountDownTimer countDownTimer;
    public RadioButton radio1, radio2;
    /**
     * Last fix that geocoded to at least one non-empty address line; while it is null,
     * submitLocation does nothing.
     */
    public Location location;
    public TextView currentLocationTextView;

    @Override
    public int getLayoutID() {
        return R.layout.activity_locations;
    }

    @Override
    public FoxLocationPresenter createPresenter() {
        return new FoxLocationPresenter();
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#40a1f6"));
        // The uppercased login name prefixes every preferences key used here, in the form
        // STAFFID-yyyyMMdd.
        staffId = PreferencesUtils.getStringPref(GlobalesAppUtil.appContext, "username").toUpperCase();
        String date = DateUtil.getYesterdayCompact();
        String key = staffId + "-" + date;
        // Overwrites yesterday's stored list with an empty string, so only today's key keeps a
        // submission list.
        PreferencesUtils.putStringPref(this, key, "");
        findViewById(R.id.act_web_titleBack).setOnClickListener(v -> finish());
        findViewById(R.id.locationButton).setOnClickListener(v -> submitLocation());
        findViewById(R.id.act_web_titleHistory).setOnClickListener(v -> {
            ARouterUtils.navigate(this, "/chat/locationHistory");
        });
        // Refresh repeats the permission check, which also clears the radio selection and starts a
        // new location lookup.
        findViewById(R.id.act_web_titleRefresh).setOnClickListener(v->{
            checkLocationPermission();
        });
        timerTextView = findViewById(R.id.locationTimerTextView);
        RecyclerView recyclerView = findViewById(R.id.locationRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        String formatDate = DateUtil.formatDate(new Date(), "yyyyMMdd");
        List<LocationBean> locationBeans = new ArrayList<>();
        // The key is staff id, a hyphen and today's yyyyMMdd; when TextUtil.isEmpty reports the
        // stored value empty, the list stays empty.
        String t = PreferencesUtils.getStringPref(this, staffId + "-" + formatDate);
        if (!TextUtil.isEmpty(t)) {
            locationBeans = JsonUtils.fromJsonArray(t, LocationBean[].class);
        }
        sortByTime(locationBeans);
        recyclerView.setAdapter(adapter = new FoxLocationAdapter(locationBeans));
        RadioGroup radioGroup = findViewById(R.id.locationRadioGroup);
        radio1 = findViewById(R.id.locationRadio1);
        radio2 = findViewById(R.id.locationRadio2);
        currentLocationTextView = findViewById(R.id.currentLocationTextView);
        // Selecting a radio copies its text into the current-address field, and that field's text
        // is what submitLocation sends.
        radioGroup.setOnCheckedChangeListener((radioGroup1, checkedId) -> {
            String locationStr = "";
            if (checkedId == R.id.locationRadio1) {
                locationStr = radio1.getText().toString();
            } else {
                locationStr = radio2.getText().toString();
            }
            currentLocationTextView.setText(locationStr);
        });
        checkLocationPermission();
    }

    public PermissionUtils permissionUtils;

    /**
     * Unchecks both radios so no stale choice survives a new lookup. With no location permission
     * denied it starts location at once; otherwise it requests the denied ones with request code
     * 1, which onRequestPermissionsResult matches.
     */
    public void checkLocationPermission() {
        radio1.setChecked(false);
        radio2.setChecked(false);
        permissionUtils = PermissionUtils.getInstance();
        String[] deniedPermissions = permissionUtils.getDeniedPermissions(currentContext, new String[][]{permissionUtils.locationPermissions});
        if (deniedPermissions == null || deniedPermissions.length == 0) {
            CLogUtil.log("onReceiveLocation", "======perms=======");
            startLocation();
        } else {
            permissionUtils.requestPermissions((Activity) currentContext, deniedPermissions, 1);
        }
    }

    /**
     * From API 19 it reads LOCATION_MODE and treats any mode except off as on, returning false if
     * the setting is absent. Older releases count a non-empty allowed-providers list as on.
     */
    public final boolean checkOpenLocation() {
        int locationMode = 0;
        String locationProviders;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * The address sent is whatever the current-address text shows, either the first geocoded line
     * or the chosen radio text. showSignTime is the current epoch milliseconds as a string, and it
     * later identifies this bean when the upload result is merged.
     */
    public final void submitLocation() {
        if (location == null) {
            return;
        }
        LocationBean locationBean = new LocationBean();
        String locationStr = currentLocationTextView.getText().toString();
        locationBean.location = locationStr;
        locationBean.latitude = location.getLatitude();
        locationBean.longitude = location.getLongitude();
        locationBean.showSignTime = System.currentTimeMillis() + "";
        locationBean.staffId = staffId;
        String staffName = PreferencesUtils.getStringPref(GlobalesAppUtil.appContext, "userName");
        locationBean.staffName = staffName;
        presenter.postLocation(locationBean);
    }

    public final void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops location updates in case the screen closes before a usable fix arrived and
        // unregistered them.
        FoxLocationUtils.unregister();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The clock only runs while the screen is visible; onResume starts a fresh timer.
        cancelTimer();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionUtils == null) return;
        permissionUtils.handlePermissionResult(requestCode, grantResults, 1, isGranted -> {
            //权限请求结果，并已经处理了该回调
            if (isGranted) {
                //第一次请求权限时，用户如果同意了，可以在此继续其他操作
                CLogUtil.log("onReceiveLocation", "======isGranted=======");
                startLocation();
            } else {
                // On refusal, CheckPermission.checkLocationPermission takes over and location is
                // not started.
                CheckPermission.checkLocationPermission(FoxLocationActivity.this);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        startTimer(timerTextView);
    }

    /**
     * Sorts in place, newest first, by parsing showSignTime as a long in reverse order. For o1 at
     * 1000 and o2 at 3000 the comparator gives 2000, which is positive, so o1 goes after o2.
     * Returns the same list.
     */
    public final List<LocationBean> sortByTime(List<LocationBean> locationBeans) {
        if (locationBeans.size() == 0) {
            return locationBeans;
        }
        Collections.sort(locationBeans, (o1, o2) -> {
            long t1 = Long.parseLong(o2.showSignTime) - Long.parseLong(o1.showSignTime);
            return (int) t1;
        });
        return locationBeans;
    }

    /**
     * When location is off, the dialog's confirm button opens the system location settings.
     * Nothing retries afterwards, so the user must refresh.
     */
    public final void startLocation() {
        if (checkOpenLocation()) {
            // The listener keeps receiving fixes until one geocodes to at least one non-empty
            // address line; that fix is kept and updates stop.
            FoxLocationUtils.register(0, 0, new FoxLocationUtils.OnLocationChangeListener() {
                @Override
                public void onLocationChanged(Location location1) {
                    Address address = FoxLocationUtils.getAddress(location1.getLatitude(), location1.getLongitude());
                    if (address == null) {
                        return;
                    }
                    int max = address.getMaxAddressLineIndex();
                    if (max == -1) {
                        return;
                    }
                    List<LocationBean> locationBeans = new ArrayList<>();
                    // max 是最后一行的下标，因此包含该行
                    for (int i = 0; i <= max; i++) {
                        LocationBean locationBean = new LocationBean();
                        String str = address.getAddressLine(i);
                        if (!TextUtil.isEmpty(str)) {
                            locationBean.location = str;
                            locationBean.longitude = location1.getLongitude();
                            locationBean.latitude = location1.getLatitude();
                            locationBeans.add(locationBean);
                        }
                    }
                    if (locationBeans.size() == 0) {
                        return;
                    }
                    // A fix is accepted only here, so fixes whose lines are all empty leave
                    // location and the UI unchanged.
                    location = location1;
                    FoxLocationUtils.unregister();
                    currentLocationTextView.setText(locationBeans.get(0).location);
                    // The second and third non-empty lines fill the two radios. With fewer lines,
                    // get throws, the exception is caught, and that radio keeps its previous text.
                    try {
                        radio1.setText(locationBeans.get(1).location);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        radio2.setText(locationBeans.get(2).location);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {

                }
            });
        } else {
            new AlertDialog.Builder(FoxLocationActivity.this)
                    .setMessage(getString(R.string.opengps))
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.confirm, (dialogInterface, i) -> {
                        // 转到手机设置界面，用户设置GPS
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                        dialogInterface.dismiss();
                    })
                    .show();
        }
    }


    /**
     * Replaces any running timer with one that writes the current date and time into textView
     * every second. Ticks stop after 80 seconds and onFinish does nothing, so the text then stays
     * at the last time shown.
     */
    public final void startTimer(TextView textView) {
        cancelTimer();
        countDownTimer = new CountDownTimer(80 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                textView.setText(DateUtil.formatDate(new Date(), "yyyy/MM/dd HH:mm:ss"));
            }

            @Override
            public void onFinish() {

            }
        };
        countDownTimer.start();
    }

    @Override
    public boolean isAddWatermark() {
        return false;
    }

    @Override
    public void showLocations(LocationData locationListBean, boolean isRefresh) {

    }

    /**
     * status is 1 for success and 0 for failure. Reads today's stored list and either appends the
     * bean or, when a stored entry has the same showSignTime, sets that entry's postStatus
     * instead; the last match wins. Example: stored [A at 5, B at 9] with a result for 9 gives
     * index 1, so B gets the status and nothing is appended. The list is saved, sorted and passed
     * to adapter.b; exceptions are only printed.
     */
    @Override
    public void onPostStatusResult(int status, LocationBean locationBean) {
        try {
            locationBean.postStatus = status;
            String formatDate = DateUtil.formatDate(new Date(), "yyyyMMdd");
            String key = staffId + "-" + formatDate;
            String t = PreferencesUtils.getStringPref(this, key);
            List<LocationBean> locationBeans = new ArrayList<>();
            if (TextUtil.isEmpty(t)) {
                locationBeans.add(locationBean);
            } else {
                List<LocationBean> tempList = JsonUtils.fromJsonArray(t, LocationBean[].class);
                locationBeans.addAll(tempList);
                int index = -1;
                for (int i = 0; i < tempList.size(); i++) {
                    LocationBean locationBean1 = tempList.get(i);
                    if (locationBean1.showSignTime.equals(locationBean.showSignTime)) {
                        index = i;
                    }
                }
                if (index == -1) {
                    locationBeans.add(locationBean);
                } else {
                    // index counts within tempList, and locationBeans begins with the same items
                    // in the same order, so it addresses the same bean.
                    LocationBean bean = locationBeans.get(index);
                    bean.postStatus = status;
                }
            }
            String json = JsonUtils.toJson2(locationBeans);
            PreferencesUtils.putStringPref(this, key, json);
            adapter.b(sortByTime(locationBeans));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
