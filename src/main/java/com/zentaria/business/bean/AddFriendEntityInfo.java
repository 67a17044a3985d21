/*
 * Holds one friend-request record in public string fields. It has no logic.
 */
package com.zentaria.business.bean;

/**
 * 好友申请记录
 */
public class AddFriendEntityInfo {

    public String currentAccountId;
    public String userNO;
    public String fromName;
    public String username;
    public String headimgStr;
    public String state;
    public String userId;

    public AddFriendEntityInfo() {
    }
}
