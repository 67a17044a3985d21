/*
 * Holds global settings read at class load; when the zentaria.server.host system property is set,
 * baseUrl and host() point at that host.
 */
package com.zentaria.baselib.config;

public class Constants {

    public static Boolean debugEnabled = true;
    public static String serverHost = System.getProperty("zentaria.server.host");
    public static String baseUrl = serverHost == null ? "https://www.baidu.com/" : "http://" + serverHost + ":7070/";
    public static String secretKey = "YOUR_SECRET_KEY";

    public static String host(String url) {
        // Replaces the first run of characters after // up to a slash or colon, so the scheme,
        // port and path stay.
        return serverHost == null ? url : url.replaceFirst("//[^/:]+", "//" + serverHost);
    }
}
