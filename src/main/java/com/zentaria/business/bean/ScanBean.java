package com.zentaria.business.bean;

/**
 * 二维码内容；扫码端读取 JSON 里的 userId 与 type
 */
public class ScanBean {

    public String userId;
    public String type;

    /**
     * Order is userId then type; swapping the arguments swaps the values under the JSON keys.
     */
    public ScanBean(String userId, String type) {
        this.userId = userId;
        this.type = type;
    }
}
