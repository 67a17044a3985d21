/*
 * Holds chat-history query parameters, including an int offset, in public fields. It has no logic.
 */
package com.zentaria.business.bean;

/**
 * 聊天记录查询条件
 */
public class ChatQueryBean {

    public String fromUser;
    public String IAccount;
    public int offset;
    public boolean ifGroup;
    public String systemMsgType;

    public ChatQueryBean() {
    }
}
