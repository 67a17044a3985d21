/*
 * Holds the details of a group chat deletion request in public fields.
 */
package com.zentaria.business.bean;

/**
 * 删除群聊及其会话
 */
public class DelChatAndGroupBean {

    public String groupId;
    public int index;
    public boolean isGroupOwner;

    public DelChatAndGroupBean() {
    }
}
