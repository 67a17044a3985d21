/*
 * Provides network helpers built on ConnectivityManager's active network, plus a scan of local
 * interfaces for an IPv4 address. The three connectivity checks share getActiveNetwork, which
 * returns null when the service or an active network is missing, and each check treats null as
 * offline. The address scan doesn't use its context argument.
 */
package com.zentaria.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class InternetUtils {

    public static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // isConnected is stricter than isAvailable below: a network can be available while it
        // isn't yet connected.
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isAvailable();
    }

    /**
     * 網絡類型：WIFI、MOBILE 等，沒有網絡時為 NONE
     */
    public static String getNetworkInfo(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // A network that exists but isn't connected also reports "NONE".
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        return info.getTypeName();
    }

    /**
     * The first IPv4 address of an active, non-loopback interface, or "" when there is none.
     */
    public static String getIpAddress(Context context) {
        try {
            // Interfaces are visited in the order NetworkInterface returns them, so when several
            // are up, the first one with an IPv4 address wins.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // Only IPv4 addresses count, so an interface that has only IPv6 addresses adds
                    // nothing.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // If getNetworkInterfaces returns null, Collections.list throws and lands here too.
            // Any failure ends the scan and falls through to "".
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the same result as getIpAddress.
     */
    public static String getLocalIpAddress(Context context) {
        return getIpAddress(context);
    }
}
