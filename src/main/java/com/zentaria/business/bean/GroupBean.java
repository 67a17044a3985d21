/*
 * Models a contact group whose members are UserEntityInfo objects, and can be written to an
 * Android Parcel. writeToParcel and the Parcel constructor must keep the same field order: three
 * strings, then the typed member list. The members are rebuilt through UserEntityInfo's own
 * CREATOR.
 */
package com.zentaria.business.bean;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * 联系人分组
 */
public class GroupBean implements Parcelable {

    public String groupId;
    public String groupName;
    public String oldGroupName;
    public List<UserEntityInfo> childList;

    public GroupBean() {
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getOldGroupName() {
        return oldGroupName;
    }

    public void setOldGroupName(String oldGroupName) {
        this.oldGroupName = oldGroupName;
    }

    public List<UserEntityInfo> getChildList() {
        return childList;
    }

    public void setChildList(List<UserEntityInfo> childList) {
        this.childList = childList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupId);
        dest.writeString(groupName);
        dest.writeString(oldGroupName);
        // writeTypedList marks a null list, and createTypedArrayList then returns null, so a null
        // childList survives the round trip as null.
        dest.writeTypedList(childList);
    }

    protected GroupBean(Parcel in) {
        groupId = in.readString();
        groupName = in.readString();
        oldGroupName = in.readString();
        // Members are read through UserEntityInfo.CREATOR, so that class must also read its fields
        // in the order it writes them.
        childList = in.createTypedArrayList(UserEntityInfo.CREATOR);
    }

    /**
     * Parcelable requires this field for unparceling. The platform looks it up by this exact name.
     */
    public static final Creator<GroupBean> CREATOR = new Creator<GroupBean>() {
        @Override
        public GroupBean createFromParcel(Parcel in) {
            return new GroupBean(in);
        }

        @Override
        public GroupBean[] newArray(int size) {
            return new GroupBean[size];
        }
    };
}
