/*
 * Parcelable record of a chat group with room id, owner and name, using plain accessors and a
 * field-by-field Parcel round trip through writeToParcel, the private Parcel constructor and
 * CREATOR.
 */
package com.zentaria.ipebg.meet.db;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 参与聊天的群组
 */
public class ChatGroupEntity implements Parcelable {
    public String roomId;//ID
    public String owner;//群主
    public String name;//群名称

    public String getName() {
        return name;
    }

    public String getOwner() {
        return owner;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as roomId, owner, name; the private constructor reads the same order, so a
        // change here needs the same change there.
        dest.writeString(this.roomId);
        dest.writeString(this.owner);
        dest.writeString(this.name);
    }

    public ChatGroupEntity(String roomId, String owner, String name) {
        this.roomId = roomId;
        this.owner = owner;
        this.name = name;
    }

    /**
     * All three fields stay null; they parcel as null strings and come back null.
     */
    public ChatGroupEntity() {
    }

    private ChatGroupEntity(Parcel in) {
        this.roomId = in.readString();
        this.owner = in.readString();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<ChatGroupEntity> CREATOR = new Parcelable.Creator<ChatGroupEntity>() {
        @Override
        public ChatGroupEntity createFromParcel(Parcel source) {
            // Parcel calls this to rebuild the object through the private constructor.
            return new ChatGroupEntity(source);
        }

        @Override
        public ChatGroupEntity[] newArray(int size) {
            return new ChatGroupEntity[size];
        }
    };
}
