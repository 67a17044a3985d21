/*
 * Parcelable row describing one conversation in a message list. It holds the peer, the type, the
 * time and a short preview of the content, an unread count, a pinned marker, the owning account
 * and, for groups, a room id. Every field, including the count and the pinned marker, is a String,
 * so callers must convert them. The Parcel round trip writes and reads all nine strings in
 * declaration order.
 */
package com.zentaria.ipebg.meet.db;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 消息会话表
 */
public class MsgSessionEntity implements Parcelable {
    public String id;
    public String fromUser; //来自的用户
    public String type;    //消息类型个人和群组
    public String time;    //时间
    public String content; //消息缩略内容
    /**
     * Kept as text: a count of 3 is stored as "3", and the field is null on a no-arg instance, so
     * parse it with a null check.
     */
    public String notReadCount;    //未读数
    public String isdispose;   //是否已置顶
    public String currentAccountId;    //当前子账户id
    public String roomId;    //群的roomId

    public String getContent() {
        return content;
    }

    public String getCurrentAccountId() {
        return currentAccountId;
    }

    public String getFromUser() {
        return fromUser;
    }

    public String getId() {
        return id;
    }

    public String getIsdispose() {
        return isdispose;
    }

    public String getNotReadCount() {
        return notReadCount;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCurrentAccountId(String currentAccountId) {
        this.currentAccountId = currentAccountId;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsdispose(String isdispose) {
        this.isdispose = isdispose;
    }

    public void setNotReadCount(String notReadCount) {
        this.notReadCount = notReadCount;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nine writeString calls in the order id, fromUser, type, time, content, notReadCount,
        // isdispose, currentAccountId, roomId; the private constructor reads them back in this
        // order.
        dest.writeString(this.id);
        dest.writeString(this.fromUser);
        dest.writeString(this.type);
        dest.writeString(this.time);
        dest.writeString(this.content);
        dest.writeString(this.notReadCount);
        dest.writeString(this.isdispose);
        dest.writeString(this.currentAccountId);
        dest.writeString(this.roomId);
    }

    /**
     * Parameters follow the same nine-field order. Because all are Strings, swapping two arguments
     * compiles without error and stores the values in the wrong fields.
     */
    public MsgSessionEntity(String id, String fromUser, String type, String time, String content, String notReadCount,
                            String isdispose, String currentAccountId, String roomId) {
        this.id = id;
        this.fromUser = fromUser;
        this.type = type;
        this.time = time;
        this.content = content;
        this.notReadCount = notReadCount;
        this.isdispose = isdispose;
        this.currentAccountId = currentAccountId;
        this.roomId = roomId;
    }

    /**
     * All fields stay null until they are set.
     */
    public MsgSessionEntity() {
    }

    /**
     * Since every value is a string, a mismatch with writeToParcel would not throw; values would
     * land in the wrong fields without any error.
     */
    private MsgSessionEntity(Parcel in) {
        this.id = in.readString();
        this.fromUser = in.readString();
        this.type = in.readString();
        this.time = in.readString();
        this.content = in.readString();
        this.notReadCount = in.readString();
        this.isdispose = in.readString();
        this.currentAccountId = in.readString();
        this.roomId = in.readString();
    }

    public static final Parcelable.Creator<MsgSessionEntity> CREATOR = new Parcelable.Creator<MsgSessionEntity>() {
        @Override
        public MsgSessionEntity createFromParcel(Parcel source) {
            return new MsgSessionEntity(source);
        }

        @Override
        public MsgSessionEntity[] newArray(int size) {
            return new MsgSessionEntity[size];
        }
    };
}
