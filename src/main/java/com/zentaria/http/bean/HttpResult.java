/*
 * Generic reply wrapper that Gson fills from JSON: status and message strings, a typed data
 * payload and an optional policy. Most AppRetrofitClient methods that return it use the raw type,
 * so data then holds Gson's untyped map or list; getChatSettings and getHandleAddItem supply a
 * type argument that decides data's class.
 */
package com.zentaria.http.bean;

/**
 * <P>数据返回父类<p/>
 */
public class HttpResult<T> {
    /**
     * The strings start as empty strings, and Gson keeps that value for any key missing from the
     * reply, so callers can call equals on them then without a null check. data and policy have no
     * start value and stay null when absent.
     */
    public String msg = "";
    public String code = "";
    public String result = "";
    public String state = "";
    public String count = "";
    public String version = "";
    public String success = "";//新检查更新接口中返回
    public String appUrl = "";//新检查更新接口中返回
    public String server = "";//IP地址
    public T data;

    public PolicyBean policy;

    public PolicyBean getPolicy() {
        return policy;
    }

    public void setPolicy(PolicyBean policy) {
        this.policy = policy;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getServer() {
        return server;
    }
}
