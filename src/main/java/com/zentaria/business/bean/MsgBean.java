/*
 * Models a chat message for multi-type chat lists and for passing through a Parcel. As a
 * MultiItemEntity it reports, through getItemType, which row kind to use, derived from isComing
 * alone. Almost all fields pass through unchanged. writeToParcel and the Parcel constructor handle
 * every field in the same order: sixteen strings, then six ints, with the two booleans stored as 1
 * or 0.
 */
package com.zentaria.business.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.foxcoon.view.entity.MultiItemEntity;

/**
 * 聊天消息
 */
public class MsgBean implements Parcelable, MultiItemEntity {

    public String msgId;
    public String content;
    public String type;
    public String date;
    public String filePath;
    public String thumbnail;
    public String fromUser;
    public String fromName;
    public String fromHeadImg;
    public String fromGroup;
    public String toUser;
    public String toName;
    public String toHeadImg;
    public String whichClient;
    public String currentAccountId;
    /**
     * Stored and parcelled as a string. This class puts no format on it.
     */
    public String isReaded;
    /**
     * 0 received, 1 sent by me, 2 recalled.
     */
    public int isComing;
    /**
     * Separate from isComing == 2. getItemType doesn't read it, so setting recalled alone doesn't
     * change the row kind.
     */
    public boolean recalled;
    public boolean forward;
    /**
     * sendType, sendType_count and sendState have no accessors here and are reached only as public
     * fields. They are still parcelled.
     */
    public int sendType;
    public int sendType_count;
    public int sendState;

    public MsgBean() {
    }

    /**
     * Chat row kind: 0 from another user, 1 from me, 2 a recall notice.
     */
    @Override
    public int getItemType() {
        // Value 2 is checked first. After that, 0 maps to 0, and any other value, including
        // negatives or 5, maps to 1. For example, isComing 5 renders as a row sent by me.
        if (isComing == 2) {
            return 2;
        }
        return isComing == 0 ? 0 : 1;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getFromUser() {
        return fromUser;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getFromHeadImg() {
        return fromHeadImg;
    }

    public void setFromHeadImg(String fromHeadImg) {
        this.fromHeadImg = fromHeadImg;
    }

    public String getFromGroup() {
        return fromGroup;
    }

    public void setFromGroup(String fromGroup) {
        this.fromGroup = fromGroup;
    }

    public String getToUser() {
        return toUser;
    }

    public void setToUser(String toUser) {
        this.toUser = toUser;
    }

    public String getToName() {
        return toName;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    public String getToHeadImg() {
        return toHeadImg;
    }

    public void setToHeadImg(String toHeadImg) {
        this.toHeadImg = toHeadImg;
    }

    public String getWhichClient() {
        return whichClient;
    }

    public void setWhichClient(String whichClient) {
        this.whichClient = whichClient;
    }

    public String getCurrentAccountId() {
        return currentAccountId;
    }

    public void setCurrentAccountId(String currentAccountId) {
        this.currentAccountId = currentAccountId;
    }

    public String getIsReaded() {
        return isReaded;
    }

    public void setIsReaded(String isReaded) {
        this.isReaded = isReaded;
    }

    public int getIsComing() {
        return isComing;
    }

    public void setIsComing(int isComing) {
        this.isComing = isComing;
    }

    public boolean isRecalled() {
        return recalled;
    }

    public void setRecalled(boolean recalled) {
        this.recalled = recalled;
    }

    public boolean isForward() {
        return forward;
    }

    public void setForward(boolean forward) {
        this.forward = forward;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgId);
        dest.writeString(content);
        dest.writeString(type);
        dest.writeString(date);
        dest.writeString(filePath);
        dest.writeString(thumbnail);
        dest.writeString(fromUser);
        dest.writeString(fromName);
        dest.writeString(fromHeadImg);
        dest.writeString(fromGroup);
        dest.writeString(toUser);
        dest.writeString(toName);
        dest.writeString(toHeadImg);
        dest.writeString(whichClient);
        dest.writeString(currentAccountId);
        dest.writeString(isReaded);
        dest.writeInt(isComing);
        // Booleans are written as ints, 1 or 0. The constructor treats only 1 as true.
        dest.writeInt(recalled ? 1 : 0);
        dest.writeInt(forward ? 1 : 0);
        dest.writeInt(sendType);
        dest.writeInt(sendType_count);
        dest.writeInt(sendState);
    }

    /**
     * Must read in the same order writeToParcel writes. Reading an int where a string was written,
     * or swapping two strings, silently shifts every later field.
     */
    protected MsgBean(Parcel in) {
        msgId = in.readString();
        content = in.readString();
        type = in.readString();
        date = in.readString();
        filePath = in.readString();
        thumbnail = in.readString();
        fromUser = in.readString();
        fromName = in.readString();
        fromHeadImg = in.readString();
        fromGroup = in.readString();
        toUser = in.readString();
        toName = in.readString();
        toHeadImg = in.readString();
        whichClient = in.readString();
        currentAccountId = in.readString();
        isReaded = in.readString();
        isComing = in.readInt();
        recalled = in.readInt() == 1;
        forward = in.readInt() == 1;
        sendType = in.readInt();
        sendType_count = in.readInt();
        sendState = in.readInt();
    }

    /**
     * The platform finds this by name when unparceling, including for the nested msgBean inside
     * MediaEntry.
     */
    public static final Creator<MsgBean> CREATOR = new Creator<MsgBean>() {
        @Override
        public MsgBean createFromParcel(Parcel in) {
            return new MsgBean(in);
        }

        @Override
        public MsgBean[] newArray(int size) {
            return new MsgBean[size];
        }
    };
}
