/*
 * Holds one contact row as plain fields with getter and setter aliases, and flattens all of them
 * to a Parcel. The Parcel constructor reads the fields in exactly the order writeToParcel writes
 * them, so a field added to one must be added to the other at the same place. sortLetters drives
 * PinyinComparator ordering, and checked holds the selection state.
 */
package com.zentaria.common.views.sortlistview;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One contact row of the A-Z lists and the people picker. Callers use several names for the same
 * value (userNo/userNO, username/userName, headImg/headImage/imageUrl, name/showName/displayName,
 * userNick/nick/pinyin); each group reads and writes one field.
 */
public class SortModel implements Parcelable {

    public String userNo;
    public String username;
    public String headImg;
    public String name;
    public String userNick;
    public String userId;
    public String groupName;
    /**
     * Index letter compared by PinyinComparator; a null value sorts as "#".
     */
    public String sortLetters;
    public String id;
    public String type;
    public int index;
    public int position;
    /**
     * Selection state, carried through the parcel as one byte.
     */
    public boolean checked;

    public SortModel() {
    }

    public String getUserNo() {
        return userNo;
    }

    /**
     * Reads the same field as getUserNo.
     */
    public String getUserNO() {
        return userNo;
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }

    public String getUsername() {
        return username;
    }

    public String getUserName() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Writes the same username field as setUsername.
     */
    public void setUserName(String userName) {
        this.username = userName;
    }

    public String getHeadImg() {
        return headImg;
    }

    /**
     * Reads the same headImg field as getHeadImg.
     */
    public String getImageUrl() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    /**
     * Writes headImg, like setHeadImg.
     */
    public void setHeadImage(String headImage) {
        this.headImg = headImage;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * setShowName and setDisplayName both overwrite name, so the last call wins.
     */
    public void setShowName(String showName) {
        this.name = showName;
    }

    public void setDisplayName(String displayName) {
        this.name = displayName;
    }

    /**
     * Shown when there is no name: the user's account.
     */
    public String getFallbackName() {
        // Returns username as it is; nothing here is derived from name.
        return username;
    }

    public String getUserNick() {
        return userNick;
    }

    public String getNick() {
        return userNick;
    }

    /**
     * Returns userNick, the same field as getNick and getUserNick; no pinyin is computed here.
     */
    public String getPinyin() {
        return userNick;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }

    public void setNick(String nick) {
        this.userNick = nick;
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

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * type, index and position have only setters here, but their values still travel through the
     * parcel.
     */
    public void setType(String type) {
        this.type = type;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Mirrors writeToParcel: ten strings, two ints, then the checked byte.
     */
    public SortModel(Parcel in) {
        userNo = in.readString();
        username = in.readString();
        headImg = in.readString();
        name = in.readString();
        userNick = in.readString();
        userId = in.readString();
        groupName = in.readString();
        sortLetters = in.readString();
        id = in.readString();
        type = in.readString();
        index = in.readInt();
        position = in.readInt();
        // Any nonzero byte reads back as true.
        checked = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userNo);
        dest.writeString(username);
        dest.writeString(headImg);
        dest.writeString(name);
        dest.writeString(userNick);
        dest.writeString(userId);
        dest.writeString(groupName);
        dest.writeString(sortLetters);
        dest.writeString(id);
        dest.writeString(type);
        dest.writeInt(index);
        dest.writeInt(position);
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Parcelable needs this static CREATOR to rebuild rows and arrays from a Parcel.
     */
    public static final Creator<SortModel> CREATOR = new Creator<SortModel>() {
        @Override
        public SortModel createFromParcel(Parcel in) {
            return new SortModel(in);
        }

        @Override
        public SortModel[] newArray(int size) {
            return new SortModel[size];
        }
    };
}
