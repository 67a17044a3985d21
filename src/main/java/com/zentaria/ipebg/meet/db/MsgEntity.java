/*
 * Parcelable record of one chat message. It holds the sender and receiver, a type string, content
 * that may be text, a file path or JSON, direction and read flags, the owning account, seven spare
 * string columns and a recall flag. Accessors are plain get/set pairs. The only logic is the
 * Parcel round trip, where writeToParcel and the private Parcel constructor walk the same
 * seventeen fields in the same order, using writeInt and readInt for the two int fields.
 */
package com.zentaria.ipebg.meet.db;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *  聊天记录
 */
public class MsgEntity implements Parcelable {
    public String msgId;  // 消息id
    public String fromUser; // 消息来源（发件人）
    public String toUser; // 消息去向（收件人）
    public String type; // 消息类型(个人-personal 群组-group 系统-system)
    public String content; //消息内容(txt文件路径、图片或文件路径、JSON字符串)
    public int isComing; //1收到 0发送
    public String date; //消息发送或收到的日期
    /**
     * Read state is kept as a String, not a boolean, so callers compare text values.
     */
    public String isReaded; //已读
    public String currentAccountId; //数据标识
    //备份字段
    public String bak1;
    public String bak2;
    public String bak3;
    public String bak4;
    public String bak5;
    public String bak6;
    public String bak7;
    public int isRecall;//是否撤回消息 0：未 1：已撤回

    /**
     * The bak getters and setters store and return the spare columns unchanged; this class gives
     * them no meaning.
     */
    public String getBak1() {
        return bak1;
    }

    public String getBak2() {
        return bak2;
    }

    public String getBak3() {
        return bak3;
    }

    public String getBak4() {
        return bak4;
    }

    public String getBak5() {
        return bak5;
    }

    public String getBak6() {
        return bak6;
    }

    public String getBak7() {
        return bak7;
    }

    public String getContent() {
        return content;
    }

    public String getCurrentAccountId() {
        return currentAccountId;
    }

    public String getDate() {
        return date;
    }

    public String getFromUser() {
        return fromUser;
    }

    public int getIsComing() {
        return isComing;
    }

    public String getIsReaded() {
        return isReaded;
    }

    public int getIsRecall() {
        return isRecall;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getToUser() {
        return toUser;
    }

    public String getType() {
        return type;
    }

    public void setBak1(String bak1) {
        this.bak1 = bak1;
    }

    public void setBak2(String bak2) {
        this.bak2 = bak2;
    }

    public void setBak3(String bak3) {
        this.bak3 = bak3;
    }

    public void setBak4(String bak4) {
        this.bak4 = bak4;
    }

    public void setBak5(String bak5) {
        this.bak5 = bak5;
    }

    public void setBak6(String bak6) {
        this.bak6 = bak6;
    }

    public void setBak7(String bak7) {
        this.bak7 = bak7;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCurrentAccountId(String currentAccountId) {
        this.currentAccountId = currentAccountId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public void setIsComing(int isComing) {
        this.isComing = isComing;
    }

    public void setIsReaded(String isReaded) {
        this.isReaded = isReaded;
    }

    public void setIsRecall(int isRecall) {
        this.isRecall = isRecall;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setToUser(String toUser) {
        this.toUser = toUser;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns 0 since no file descriptors are held.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.msgId);
        dest.writeString(this.fromUser);
        dest.writeString(this.toUser);
        dest.writeString(this.type);
        dest.writeString(this.content);
        // isComing is the sixth value and an int; reading it with readString, or moving it on one
        // side only, would misalign every later field.
        dest.writeInt(this.isComing);
        dest.writeString(this.date);
        dest.writeString(this.isReaded);
        dest.writeString(this.currentAccountId);
        dest.writeString(this.bak1);
        dest.writeString(this.bak2);
        dest.writeString(this.bak3);
        dest.writeString(this.bak4);
        dest.writeString(this.bak5);
        dest.writeString(this.bak6);
        dest.writeString(this.bak7);
        // isRecall comes last, after bak7, and the Parcel constructor reads it last.
        dest.writeInt(this.isRecall);
    }

    /**
     * Argument order follows field declaration order and parcel order, so a 17-argument call must
     * list isComing sixth and isRecall last.
     */
    public MsgEntity(String msgId, String fromUser, String toUser, String type, String content, int isComing, String date, String isReaded, String currentAccountId, String bak1, String bak2, String bak3, String bak4, String bak5, String bak6, String bak7, int isRecall) {
        this.msgId = msgId;
        this.fromUser = fromUser;
        this.toUser = toUser;
        this.type = type;
        this.content = content;
        this.isComing = isComing;
        this.date = date;
        this.isReaded = isReaded;
        this.currentAccountId = currentAccountId;
        this.bak1 = bak1;
        this.bak2 = bak2;
        this.bak3 = bak3;
        this.bak4 = bak4;
        this.bak5 = bak5;
        this.bak6 = bak6;
        this.bak7 = bak7;
        this.isRecall = isRecall;
    }

    /**
     * Leaves the strings null and both ints 0, which by the field comments means an outgoing
     * message that has not been recalled.
     */
    public MsgEntity() {
    }

    /**
     * Must mirror writeToParcel exactly: nine leading values (with isComing read by readInt), then
     * bak1 to bak7, then isRecall by readInt.
     */
    private MsgEntity(Parcel in) {
        this.msgId = in.readString();
        this.fromUser = in.readString();
        this.toUser = in.readString();
        this.type = in.readString();
        this.content = in.readString();
        this.isComing = in.readInt();
        this.date = in.readString();
        this.isReaded = in.readString();
        this.currentAccountId = in.readString();
        this.bak1 = in.readString();
        this.bak2 = in.readString();
        this.bak3 = in.readString();
        this.bak4 = in.readString();
        this.bak5 = in.readString();
        this.bak6 = in.readString();
        this.bak7 = in.readString();
        this.isRecall = in.readInt();
    }

    /**
     * CREATOR is the static field Parcel looks up to rebuild MsgEntity objects.
     */
    public static final Parcelable.Creator<MsgEntity> CREATOR = new Parcelable.Creator<MsgEntity>() {
        @Override
        public MsgEntity createFromParcel(Parcel source) {
            return new MsgEntity(source);
        }

        @Override
        public MsgEntity[] newArray(int size) {
            // Returns an array of nulls sized for Parcel's typed-array reads.
            return new MsgEntity[size];
        }
    };
}
