/*
 * Parcelable holder for a found user who may be added as a friend. It has six string fields with
 * plain accessors, a full and an empty constructor for direct use, and a Parcel constructor plus
 * CREATOR that rebuild an instance from what writeToParcel wrote. Writing and reading go field by
 * field in one fixed order, so the two lists must always change together.
 */
package com.zentaria.ipebg.meet.db;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 发现好友
 */
public class AddFriendInfoEntity implements Parcelable {
    public String username;
    public String userId;
    public String userNO;
    public String headimgStr;
    public String state;
    public String currentAccountId;

    public String getCurrentAccountId() {
        return currentAccountId;
    }

    public String getHeadimgStr() {
        return headimgStr;
    }

    public String getState() {
        return state;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserNO() {
        return userNO;
    }

    public String getUsername() {
        return username;
    }

    public void setCurrentAccountId(String currentAccountId) {
        this.currentAccountId = currentAccountId;
    }

    public void setHeadimgStr(String headimgStr) {
        this.headimgStr = headimgStr;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserNO(String userNO) {
        this.userNO = userNO;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Returns 0 because the object holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is username, userId, userNO, headimgStr, state, currentAccountId. The
        // Parcel constructor reads back in exactly this order, so adding or moving a field on one
        // side only shifts every later value.
        dest.writeString(this.username);
        dest.writeString(this.userId);
        dest.writeString(this.userNO);
        dest.writeString(this.headimgStr);
        dest.writeString(this.state);
        dest.writeString(this.currentAccountId);
    }

    public AddFriendInfoEntity(String username, String userId, String userNO, String headimgStr, String state, String currentAccountId) {
        this.username = username;
        this.userId = userId;
        this.userNO = userNO;
        this.headimgStr = headimgStr;
        this.state = state;
        this.currentAccountId = currentAccountId;
    }

    /**
     * Leaves all six fields null; writeString accepts null and readString returns it, so such an
     * instance survives a round trip unchanged.
     */
    public AddFriendInfoEntity() {
    }

    private AddFriendInfoEntity(Parcel in) {
        this.username = in.readString();
        this.userId = in.readString();
        this.userNO = in.readString();
        this.headimgStr = in.readString();
        this.state = in.readString();
        this.currentAccountId = in.readString();
    }

    public static final Parcelable.Creator<AddFriendInfoEntity> CREATOR = new Parcelable.Creator<AddFriendInfoEntity>() {
        @Override
        public AddFriendInfoEntity createFromParcel(Parcel source) {
            return new AddFriendInfoEntity(source);
        }

        @Override
        public AddFriendInfoEntity[] newArray(int size) {
            // Returns an array of nulls of the requested length, as Parcel needs when reading
            // typed arrays.
            return new AddFriendInfoEntity[size];
        }
    };
}
