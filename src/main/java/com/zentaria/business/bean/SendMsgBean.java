/*
 * Holds one outgoing message request in public fields, including an optional upload result record.
 * It has no logic.
 */
package com.zentaria.business.bean;

import com.zentaria.baselib.bean.SendFileResultBean;

/**
 * 发送消息的请求
 */
public class SendMsgBean {

    public String json;
    public String msgType;
    public String IAccount;
    public String YOU;
    public boolean isGroup;
    public String filePath;
    public String time;
    public String thumbNailPath;
    public String msgId;
    public SendFileResultBean.RecordBean record;

    public SendMsgBean() {
    }
}
