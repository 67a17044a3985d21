/*
 * Parcelable entry in a contact list holding an id, a display name and an avatar string, with
 * accessors and a Parcel round trip in a fixed order.
 */
package com.zentaria.ipebg.meet.db;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 联络人列表
 */
public class LoginUserListEntity implements Parcelable {
    /**
     * username and userName differ only in case, as do getUsername and getUserName; picking the
     * wrong one still compiles but reads the other field.
     */
    public String username;//ID
    public String userName;//名称
    public String userAvatar;//头像

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getUserName() {
        return userName;
    }

    public String getUsername() {
        return username;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is username, userName, userAvatar, matched by the Parcel constructor below.
        dest.writeString(this.username);
        dest.writeString(this.userName);
        dest.writeString(this.userAvatar);
    }

    public LoginUserListEntity(String username, String userName, String userAvatar) {
        this.username = username;
        this.userName = userName;
        this.userAvatar = userAvatar;
    }

    public LoginUserListEntity() {
    }

    /**
     * Unlike the other entities in this package, this Parcel constructor is public, so callers can
     * build from a Parcel directly. It must be given data in the same order that writeToParcel
     * produces.
     */
    public LoginUserListEntity(Parcel in) {
        this.username = in.readString();
        this.userName = in.readString();
        this.userAvatar = in.readString();
    }

    public static final Parcelable.Creator<LoginUserListEntity> CREATOR = new Parcelable.Creator<LoginUserListEntity>() {
        @Override
        public LoginUserListEntity createFromParcel(Parcel source) {
            return new LoginUserListEntity(source);
        }

        @Override
        public LoginUserListEntity[] newArray(int size) {
            return new LoginUserListEntity[size];
        }
    };
}
