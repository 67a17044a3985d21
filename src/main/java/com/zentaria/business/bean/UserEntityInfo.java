/*
 * Models a contact. It can be parcelled on its own, or as a member of a GroupBean through its
 * CREATOR. Plain accessors wrap public fields. writeToParcel and the Parcel constructor share one
 * order, seven strings then one int, and GroupBean's childList parcelling depends on this order
 * staying in step.
 */
package com.zentaria.business.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 联系人
 */
public class UserEntityInfo implements Parcelable {

    public String userNO;
    public String username;
    public String userNick;
    public String userId;
    public String groupName;
    public String headimgStr;
    public String currentAccountId;
    /**
     * An int flag with no rules in this class, parcelled like the other fields.
     */
    public int isFromChatAdapter;

    public UserEntityInfo() {
    }

    public String getUserNO() {
        return userNO;
    }

    public void setUserNO(String userNO) {
        this.userNO = userNO;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserNick() {
        return userNick;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getHeadimgStr() {
        return headimgStr;
    }

    public void setHeadimgStr(String headimgStr) {
        this.headimgStr = headimgStr;
    }

    public String getCurrentAccountId() {
        return currentAccountId;
    }

    public void setCurrentAccountId(String currentAccountId) {
        this.currentAccountId = currentAccountId;
    }

    public int getIsFromChatAdapter() {
        return isFromChatAdapter;
    }

    public void setIsFromChatAdapter(int isFromChatAdapter) {
        this.isFromChatAdapter = isFromChatAdapter;
    }

    @Override
    public int describeContents() {
        // 0 means the parcelled data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userNO);
        dest.writeString(username);
        dest.writeString(userNick);
        dest.writeString(userId);
        dest.writeString(groupName);
        dest.writeString(headimgStr);
        dest.writeString(currentAccountId);
        dest.writeInt(isFromChatAdapter);
    }

    /**
     * Reads in the same order the fields are written. For example, if a new string were written
     * after userId but not read here, the reader would put it in groupName and shift every later
     * field, including those of members inside a parcelled GroupBean.
     */
    protected UserEntityInfo(Parcel in) {
        userNO = in.readString();
        username = in.readString();
        userNick = in.readString();
        userId = in.readString();
        groupName = in.readString();
        headimgStr = in.readString();
        currentAccountId = in.readString();
        isFromChatAdapter = in.readInt();
    }

    /**
     * GroupBean uses this directly to rebuild childList, and the platform uses it for a standalone
     * UserEntityInfo.
     */
    public static final Creator<UserEntityInfo> CREATOR = new Creator<UserEntityInfo>() {
        @Override
        public UserEntityInfo createFromParcel(Parcel in) {
            return new UserEntityInfo(in);
        }

        @Override
        public UserEntityInfo[] newArray(int size) {
            return new UserEntityInfo[size];
        }
    };
}
