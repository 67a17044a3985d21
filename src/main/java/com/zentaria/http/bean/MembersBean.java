/*
 * Holds eight string fields describing a member and implements Parcelable so an instance can
 * travel through an Android Parcel, for example inside an Intent or Bundle. writeToParcel writes
 * the fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads them
 * back in that same order. The two lists must therefore always change together.
 */
package com.zentaria.http.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MembersBean implements Parcelable {
    public String firstName;
    public String lastName;
    public String jid;
    public String faqentry;
    public String nickName;
    public String email;
    public String roomId;
    public String url;

    /**
     * Needed because declaring the Parcel constructor removes Java's implicit no-argument one;
     * every field starts as null.
     */
    public MembersBean(){}

    public String getEmail() {
        return email;
    }

    public String getFaqentry() {
        return faqentry;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getJid() {
        return jid;
    }

    public String getLastName() {
        return lastName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getUrl() {
        return url;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFaqentry(String faqentry) {
        this.faqentry = faqentry;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes, and a null field prints as 'null'.
        return "MembersBean{" +
                "firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", jid='" + jid + '\'' +
                ", faqentry='" + faqentry + '\'' +
                ", nickName='" + nickName + '\'' +
                ", email='" + email + '\'' +
                ", roomId='" + roomId + '\'' +
                ", url='" + url + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero means no field holds a file descriptor, which is the case since every field is a
        // string.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Parcel stores values by position, not by name, so this order must match the reads in
        // MembersBean(Parcel); writeString accepts null and readString gives it back as null.
        parcel.writeString(firstName);
        parcel.writeString(lastName);
        parcel.writeString(jid);
        parcel.writeString(faqentry);
        parcel.writeString(nickName);
        parcel.writeString(email);
        parcel.writeString(roomId);
        parcel.writeString(url);
    }

    /**
     * The platform finds this public static field by the name CREATOR and uses it to rebuild
     * instances.
     */
    public static final Creator<MembersBean> CREATOR = new Creator<MembersBean>() {
        @Override
        public MembersBean createFromParcel(Parcel parcel) {
            return new MembersBean(parcel);
        }

        @Override
        public MembersBean[] newArray(int i) {
            return new MembersBean[i];
        }
    };

    public MembersBean(Parcel source) {
        firstName = source.readString();
        lastName = source.readString();
        jid = source.readString();
        faqentry = source.readString();
        nickName = source.readString();
        email = source.readString();
        roomId = source.readString();
        url = source.readString();
    }
}
