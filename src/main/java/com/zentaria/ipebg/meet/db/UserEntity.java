/*
 * Carries one contact's profile (name, nickname, id, staff number, avatar string and group) along
 * with the signed-in account that owns the row, so stored contacts of different accounts stay
 * apart. The public fields and their getters and setters reach the same values. Parcelable support
 * lets an entity pass between Android components as seven strings.
 */
package com.zentaria.ipebg.meet.db;

import android.os.Parcel;
import android.os.Parcelable;

public class UserEntity implements Parcelable{

    /** 頭像地址 */
    public String headimgStr;
    /** 用戶名 */
    public String username;
    /** 用戶昵稱 */
    public String userNick;
    /** 用戶ID */
    public String userId;
    /** 工號 */
    public String userNO;
    /**
     * Name of the contact group this row sits in; FoxXmppManager counts and moves users by this
     * value within one currentAccountId.
     */
    public String groupName;
    /**
     * Owning account; the lookups in the managers filter on it together with userNO, which keeps
     * rows of different signed-in accounts apart.
     */
    public String currentAccountId;
    public String getCurrentAccountId() {
        return currentAccountId;
    }

    public void setCurrentAccountId(String currentAccountId) {
        this.currentAccountId = currentAccountId;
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

    public String getUserNO() {
        return userNO;
    }

    public void setUserNO(String userNO) {
        this.userNO = userNO;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the Parcel constructor exactly, because Parcel strings carry
        // no names; swapping two lines would load, for example, the nickname into userId.
        dest.writeString(this.username);
        dest.writeString(this.userNick);
        dest.writeString(this.userId);
        dest.writeString(this.userNO);
        dest.writeString(this.headimgStr);
        dest.writeString(this.groupName);
        dest.writeString(this.currentAccountId);
    }

    /**
     * Rebuilds entities for Android's Parcelable machinery; newArray only allocates, so every slot
     * of the array starts as null.
     */
    public static final Creator<UserEntity> CREATOR = new Creator<UserEntity>() {

        @Override
        public UserEntity createFromParcel(Parcel source) {

            return new UserEntity(source);
        }

        @Override
        public UserEntity[] newArray(int size) {

            return new UserEntity[size];
        }
    };

    /**
     * Private, so only CREATOR builds from a Parcel; a null string written by writeToParcel comes
     * back as null.
     */
    private UserEntity(Parcel in){
        this.username=in.readString();
        this.userNick=in.readString();
        this.userId=in.readString();
        this.userNO=in.readString();
        this.headimgStr=in.readString();
        this.groupName=in.readString();
        this.currentAccountId=in.readString();
    }

    /**
     * Parameter order differs from field declaration order (username comes before headimgStr), so
     * callers must match it by position.
     */
    public UserEntity(String username, String userNick, String userId, String userNO, String headimgStr, String groupName, String currentAccountId) {
        this.username = username;
        this.userNick = userNick;
        this.userId = userId;
        this.userNO = userNO;
        this.headimgStr = headimgStr;
        this.groupName=groupName;
        this.currentAccountId=currentAccountId;
    }
    /**
     * Leaves every field null; FoxDataManagerUtils creates entities this way and then fills them
     * through setters.
     */
    public UserEntity() {
    }
}
