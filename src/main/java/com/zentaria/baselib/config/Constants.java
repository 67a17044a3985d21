package com.zentaria.baselib.config;

public class Constants {

    /**
     * Mutable statics, so any code can change these values at runtime.
     */
    public static Boolean debugEnabled = true;
    public static String baseUrl = "https://www.baidu.com/";
    public static String secretKey = "YOUR_SECRET_KEY";
}
