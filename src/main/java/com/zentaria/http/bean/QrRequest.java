/*
 * Holds eight string parameters as public fields with no accessors.
 */
package com.zentaria.http.bean;

/**
 * 获取二维码URL 参数
 */

public class QrRequest {
    public String projectName;
    public String projectCode;
    public String uuid;
    public String userIp;
    public String userNo;
    public String phoneIp;
    public String appType;
    public String mac;

    @Override
    public String toString() {
        // Lists mac before userNo rather than in declaration order; null fields print as null.
        return "projectName="+projectName+",projectCode="+projectCode+",uuid="+uuid+",userIp="
                +userIp+",mac="+mac+",userNo="+userNo+",phoneIp="+phoneIp+",appType="+appType;
    }
}
