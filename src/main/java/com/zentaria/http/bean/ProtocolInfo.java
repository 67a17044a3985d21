/*
 * Holds the summary fields of a protocol record as strings, the same set as ProtocolDetailInfo
 * without content or styledContent. It implements Serializable, so it can go into a Bundle or
 * Intent extra through Java serialization. With no serialVersionUID declared, the runtime derives
 * one from the class shape, so adding, removing or retyping a field makes previously serialized
 * data unreadable.
 */
package com.zentaria.http.bean;

import java.io.Serializable;

/**
 * 首页是否要弹出签署协议提示框
 */

public class ProtocolInfo implements Serializable {

    /**
     * creator : 网管工号
     * isDeployed : 是否发布 0是,1否
     * protocolId : 版本协议Id
     * version : 版本号
     * appType : 所属应用编号
     * createTime : 创建时间
     * protocolCode : 版本协议编号
     * mustSign : 0需要签署协议，1不需要签署协议
     * name : 名称
     */

    public String creator;
    /**
     * Flag kept as a string; compare it with equals against the documented values rather than
     * converting it to a number.
     */
    public String isDeployed;
    public String protocolId;
    public String version;
    public String appType;
    public String createTime;
    public String protocolCode;
    /**
     * Same rule as isDeployed: a null value matches neither documented case.
     */
    public String mustSign;
    public String name;

    public String getCreator() {
        return creator;
    }

    public String getIsDeployed() {
        return isDeployed;
    }

    public String getProtocolId() {
        return protocolId;
    }

    public String getVersion() {
        return version;
    }

    public String getAppType() {
        return appType;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getProtocolCode() {
        return protocolCode;
    }

    public String getMustSign() {
        return mustSign;
    }

    public String getName() {
        return name;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setIsDeployed(String isDeployed) {
        this.isDeployed = isDeployed;
    }

    public void setProtocolId(String protocolId) {
        this.protocolId = protocolId;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setProtocolCode(String protocolCode) {
        this.protocolCode = protocolCode;
    }

    public void setMustSign(String mustSign) {
        this.mustSign = mustSign;
    }

    public void setName(String name) {
        this.name = name;
    }
}
