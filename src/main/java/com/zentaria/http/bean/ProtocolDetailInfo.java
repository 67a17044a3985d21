/*
 * Holds one protocol record as strings, adding the body text in content and styledContent to the
 * fields ProtocolInfo carries. The flags isDeployed and mustSign are strings, so tests must
 * compare text, for example "0".equals(mustSign), rather than numbers. Unlike ProtocolInfo, this
 * class does not implement Serializable.
 */
package com.zentaria.http.bean;

/**
 * 获取协议内容
 */

public class ProtocolDetailInfo {

    /**
     * creator : 网管工号
     * isDeployed : 是否发布,0是,1否
     * protocolId : 版本协议Id
     * version : 版本号
     * appType : 所属应用编号
     * createTime : 创建时间
     * protocolCode : 版本协议编号
     * mustSign : 0需要签署协议，1不需要签署协议
     * name : 名称
     */

    public String content;
    public String creator;
    /**
     * Comparing with == instead of equals can fail even when the text is "0", since strings from
     * different sources are separate objects.
     */
    public String isDeployed;
    public String protocolId;
    public String version;
    /**
     * Stored next to content; nothing in this class derives one from the other, so both must be
     * set separately.
     */
    public String styledContent;
    public String appType;
    /**
     * A string, not a date; any parsing or formatting happens outside this class.
     */
    public String createTime;
    public String protocolCode;
    public String mustSign;
    public String name;

    public String getAppType() {
        return appType;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCreator() {
        return creator;
    }

    public String getIsDeployed() {
        return isDeployed;
    }

    public String getMustSign() {
        return mustSign;
    }

    public String getName() {
        return name;
    }

    public String getProtocolCode() {
        return protocolCode;
    }

    public String getProtocolId() {
        return protocolId;
    }

    public String getStyledContent() {
        return styledContent;
    }

    public String getVersion() {
        return version;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setIsDeployed(String isDeployed) {
        this.isDeployed = isDeployed;
    }

    public void setMustSign(String mustSign) {
        this.mustSign = mustSign;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProtocolCode(String protocolCode) {
        this.protocolCode = protocolCode;
    }

    public void setProtocolId(String protocolId) {
        this.protocolId = protocolId;
    }

    public void setStyledContent(String styledContent) {
        this.styledContent = styledContent;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
