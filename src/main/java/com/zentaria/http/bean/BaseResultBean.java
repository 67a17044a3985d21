/*
 * Reply wrapper whose result string and generic msg payload Gson fills by the JSON keys given in
 * @SerializedName. The type argument decides what msg becomes. @Expose takes effect only under a
 * Gson set to require it, unlike the client's default converter.
 */
package com.zentaria.http.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaseResultBean<T> {
    /**
     * result : OK
     * msg :
     */
    @SerializedName("result")
    @Expose
    public String result;
    @SerializedName("msg")
    @Expose
    public T msg;

    public T getMsg() {
        return msg;
    }

    public String getResult() {
        return result;
    }

    public void setMsg(T msg) {
        this.msg = msg;
    }

    public void setResult(String result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "BaseResultBean{" +
                "result='" + result + '\'' +
                ", msg=" + msg +
                '}';
    }
}
