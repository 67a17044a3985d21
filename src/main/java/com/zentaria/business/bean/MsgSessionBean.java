/*
 * Models one row of the session list. MessageAdapter displays its fields, uses notReadCount for
 * the badge and uses ifCheck for selection. Its natural ordering through compareTo sorts by the
 * time string, newest first, with sessions that have no time placed last. It can be written to a
 * Parcel. Writer and reader share one order, eleven strings then three ints, and ifCheck is
 * included, so a checked state survives a round trip.
 */
package com.zentaria.business.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 会话列表项；按时间排序，最新的在前
 */
public class MsgSessionBean implements Parcelable, Comparable<MsgSessionBean> {

    public String id;
    public String fromUser;
    public String fromName;
    public String fromNickName;
    public String fromHeadImg;
    public String type;
    /**
     * Both compareTo here and MessageAdapter.showTime read this text by fixed position and prefix,
     * so all values must share the same zero-padded layout.
     */
    public String time;
    public String content;
    /**
     * Kept as text. MessageAdapter treats null, "" and "0" as no unread messages and shows "99+"
     * for any count of three or more characters.
     */
    public String notReadCount;
    public String isdispose;
    public String currentAccountId;
    public int isComing;
    public int isRecall;
    /**
     * Row clicks in MessageAdapter toggle this in selectable mode, and getCheckedItems reads it.
     */
    public boolean ifCheck;

    public MsgSessionBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getFromNickName() {
        return fromNickName;
    }

    public void setFromNickName(String fromNickName) {
        this.fromNickName = fromNickName;
    }

    public String getFromHeadImg() {
        return fromHeadImg;
    }

    public void setFromHeadImg(String fromHeadImg) {
        this.fromHeadImg = fromHeadImg;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNotReadCount() {
        return notReadCount;
    }

    public void setNotReadCount(String notReadCount) {
        this.notReadCount = notReadCount;
    }

    public String getIsdispose() {
        return isdispose;
    }

    public void setIsdispose(String isdispose) {
        this.isdispose = isdispose;
    }

    public String getCurrentAccountId() {
        return currentAccountId;
    }

    public void setCurrentAccountId(String currentAccountId) {
        this.currentAccountId = currentAccountId;
    }

    public int getIsComing() {
        return isComing;
    }

    public void setIsComing(int isComing) {
        this.isComing = isComing;
    }

    public int getIsRecall() {
        return isRecall;
    }

    public void setIsRecall(int isRecall) {
        this.isRecall = isRecall;
    }

    public boolean getIfCheck() {
        return ifCheck;
    }

    public void setIfCheck(boolean ifCheck) {
        this.ifCheck = ifCheck;
    }

    /**
     * Newest first: times are "yyyy-MM-dd HH:mm:ss:SSS", so the text order is the time order. A
     * session without a time goes last.
     */
    @Override
    public int compareTo(MsgSessionBean other) {
        // Null handling: if only this time is null the result is 1, so this sorts after; if only
        // the other's is null the result is -1; if both are null the result is 0. other itself
        // must not be null, because other.time dereferences it.
        if (time == null || other.time == null) {
            return time == null ? (other.time == null ? 0 : 1) : -1;
        }
        // The arguments are swapped to give descending order. On the same day, a time ending 10:10
        // gives a negative result against one ending 10:05, so the later session comes first.
        return other.time.compareTo(time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(fromUser);
        dest.writeString(fromName);
        dest.writeString(fromNickName);
        dest.writeString(fromHeadImg);
        dest.writeString(type);
        dest.writeString(time);
        dest.writeString(content);
        dest.writeString(notReadCount);
        dest.writeString(isdispose);
        dest.writeString(currentAccountId);
        dest.writeInt(isComing);
        dest.writeInt(isRecall);
        // ifCheck is parcelled as 1 or 0, and the constructor reads only 1 as true.
        dest.writeInt(ifCheck ? 1 : 0);
    }

    /**
     * Reads in the same order the fields are written. A mismatch silently shifts every later
     * field.
     */
    protected MsgSessionBean(Parcel in) {
        id = in.readString();
        fromUser = in.readString();
        fromName = in.readString();
        fromNickName = in.readString();
        fromHeadImg = in.readString();
        type = in.readString();
        time = in.readString();
        content = in.readString();
        notReadCount = in.readString();
        isdispose = in.readString();
        currentAccountId = in.readString();
        isComing = in.readInt();
        isRecall = in.readInt();
        ifCheck = in.readInt() == 1;
    }

    public static final Creator<MsgSessionBean> CREATOR = new Creator<MsgSessionBean>() {
        @Override
        public MsgSessionBean createFromParcel(Parcel in) {
            return new MsgSessionBean(in);
        }

        @Override
        public MsgSessionBean[] newArray(int size) {
            return new MsgSessionBean[size];
        }
    };
}
