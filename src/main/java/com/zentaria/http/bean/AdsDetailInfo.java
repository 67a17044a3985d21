package com.zentaria.http.bean;

/**
 * Gson fills every field as a String, so the JSON boolean openFlag arrives as the text "true".
 */
public class AdsDetailInfo {

    /**
     * openType : 0
     * title : 展会广告测试
     * image : img/201811/20181127/c40fa27b-b734-441b-8bb7-a785f60287a8.jpg
     * memo :
     * wpid : ef7f98a2-ddc0-47ca-841d-767f0f010096
     * openFlag : true
     * endTime : 2018/11/30
     * startTime : 2018/11/27
     */

    public String openType;
    public String title;
    public String image;
    public String memo;
    public String wpid;
    public String openFlag;
    public String endTime;
    public String startTime;
}
