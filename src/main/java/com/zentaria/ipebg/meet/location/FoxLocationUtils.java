/*
 * Keeps at most one active location subscription in static fields. register first drops any
 * previous subscription and picks the best enabled provider for fine accuracy, low power and no
 * cost. It then hands any cached fix to the caller's getLastKnownLocation and requests updates
 * through a FoxLocationListener that forwards them to the caller. requestLocationUpdates is an
 * alias of register, and stopLocation is an alias of unregister. getAddress reverse-geocodes a
 * coordinate with a Geocoder that is created on first use for the default locale.
 */
package com.zentaria.ipebg.meet.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.zentaria.baselib.AppUtils;
import com.zentaria.baselib.CLogUtil;

import java.util.List;
import java.util.Locale;

/**
 * 定位：系统 LocationManager 取位置，Geocoder 解析地址。回调都在主线程。
 */
public class FoxLocationUtils {

    public static final String TAG = "FoxLocationUtils";
    public static LocationManager locationManager;
    public static FoxLocationListener myLocationListener;
    public static Geocoder geocoder;

    public interface OnLocationChangeListener {

        /**
         * The default does nothing, so callers override it only if they want the cached fix that
         * register reports before live updates begin.
         */
        default void getLastKnownLocation(Location location) {
        }

        void onLocationChanged(Location location);

        void onStatusChanged(String provider, int status, Bundle extras);
    }

    /**
     * 注册定位，已有的注册先取消
     *
     * @return 没有可用的定位提供者时返回 false
     */
    @SuppressLint("MissingPermission")
    public static synchronized boolean register(long minTime, long minDistance, OnLocationChangeListener listener) {
        // A null listener returns false before the current registration is touched.
        if (listener == null) return false;
        // Removing the old listener first keeps a single live subscription; the locationManager
        // field is then reassigned.
        unregister();
        locationManager = (LocationManager) AppUtils.getContext().getSystemService(Context.LOCATION_SERVICE);
        // true limits the choice to enabled providers; when none is found, null comes back and
        // false is returned, with the old registration already removed.
        String provider = locationManager.getBestProvider(getCriteria(), true);
        if (provider == null) {
            CLogUtil.log(TAG, "no location provider");
            return false;
        }
        Location location = locationManager.getLastKnownLocation(provider);
        // The cached fix may be old, and it is delivered synchronously, before live updates start.
        if (location != null) listener.getLastKnownLocation(location);
        myLocationListener = new FoxLocationListener(listener);
        // minTime is in milliseconds and minDistance in metres; the long distance is widened to
        // the float this call takes.
        locationManager.requestLocationUpdates(provider, minTime, minDistance, myLocationListener, Looper.getMainLooper());
        return true;
    }

    public static boolean requestLocationUpdates(long minTime, long minDistance, OnLocationChangeListener listener) {
        return register(minTime, minDistance, listener);
    }

    /**
     * With no manager or no listener, this only clears the listener field; locationManager is kept
     * and replaced on the next register.
     */
    public static synchronized void unregister() {
        if (locationManager != null && myLocationListener != null) {
            locationManager.removeUpdates(myLocationListener);
        }
        myLocationListener = null;
    }

    public static void stopLocation() {
        unregister();
    }

    /**
     * 经纬度解析为地址，解析不到时返回 null
     */
    public static Address getAddress(double latitude, double longitude) {
        try {
            if (geocoder == null) {
                geocoder = new Geocoder(AppUtils.getContext(), Locale.getDefault());
            }
            // Asks for at most one result; getFromLocation blocks while it resolves, and any
            // exception it throws ends in a null return.
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) return addresses.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Prefers fine accuracy and low power, and needs no speed, bearing, altitude or cost.
     */
    private static Criteria getCriteria() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setSpeedRequired(false);
        criteria.setCostAllowed(false);
        criteria.setBearingRequired(false);
        criteria.setAltitudeRequired(false);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        return criteria;
    }

    /**
     * Adapts the platform LocationListener to OnLocationChangeListener; provider enable and
     * disable events are ignored.
     */
    public static class FoxLocationListener implements LocationListener {
        private final OnLocationChangeListener listener;

        FoxLocationListener(OnLocationChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            listener.onLocationChanged(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            listener.onStatusChanged(provider, status, extras);
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
