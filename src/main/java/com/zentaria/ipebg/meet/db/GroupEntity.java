/*
 * Parcelable record of a local contact group: a boxed Long id, a group name and the account id the
 * row belongs to. All three are written to and read from a Parcel in one fixed order.
 */
package com.zentaria.ipebg.meet.db;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 分组表
 */
public class GroupEntity implements Parcelable {
    public Long localID;
    public String groupName;//组名
    public String currentAccountId;//数据标识

    public String getCurrentAccountId() {
        return currentAccountId;
    }

    public String getGroupName() {
        return groupName;
    }

    public Long getLocalID() {
        return localID;
    }

    public void setCurrentAccountId(String currentAccountId) {
        this.currentAccountId = currentAccountId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setLocalID(Long localID) {
        this.localID = localID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeLong takes a primitive, so localID is unboxed here and must be non-null. For
        // instance, an object built with the no-arg constructor and never given an id throws a
        // NullPointerException at this line.
        dest.writeLong(this.localID);
        dest.writeString(this.groupName);
        dest.writeString(this.currentAccountId);
    }

    public GroupEntity(Long localID, String groupName, String currentAccountId) {
        this.localID = localID;
        this.groupName = groupName;
        this.currentAccountId = currentAccountId;
    }

    public GroupEntity() {
    }

    private GroupEntity(Parcel in) {
        // readLong always yields a value, so a restored object never has a null localID; the read
        // order matches writeToParcel.
        this.localID = in.readLong();
        this.groupName = in.readString();
        this.currentAccountId = in.readString();
    }

    public static final Parcelable.Creator<GroupEntity> CREATOR = new Parcelable.Creator<GroupEntity>() {
        @Override
        public GroupEntity createFromParcel(Parcel source) {
            return new GroupEntity(source);
        }

        @Override
        public GroupEntity[] newArray(int size) {
            return new GroupEntity[size];
        }
    };
}
