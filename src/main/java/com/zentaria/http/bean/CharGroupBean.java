/*
 * Holds one group-chat room as parsed from replies, such as BaseResultBean<CharGroupBean> in the
 * client, and lets it travel between Android components as a Parcelable. Every room attribute,
 * including numeric flags and dates, is kept as a String, and members is a list of MembersBean.
 * Parceling writes the 24 strings and then the member list in a fixed order, and the Parcel
 * constructor reads them back in that same order; CREATOR is how the platform reaches that
 * constructor. The public no-argument constructor lets Gson and callers create an empty instance.
 */
package com.zentaria.http.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CharGroupBean implements Parcelable {

    /**
     * maxUsers : 0
     * moderated : 0
     * subject :
     * canDiscoverJid : 0
     * description : testgroup
     * useReservedNick : 0
     * emptyDate : null
     * roomId : testgroup
     * serviceId : group2021@conference.chat.example
     * canChangeNick : 0
     * owner : mysql@chat.example
     * publicRoom : 0
     * lockedDate : 2018-10-25 09:05:47
     * canChangeSubject : 0
     * creationDate : 2018-10-25 09:05:47
     * logenabled : 0
     * membersOnly : 0
     * canRegister : 0
     * modificationDate : 2018-10-25 09:07:08
     * roomPassword :
     * naturalName : testgroup
     * canInvite : 0
     * rolesToBroadcast : 0
     * name : testgroup
     * members : []
     */

    public String maxUsers;
    /**
     * This and the other flag-like fields hold text such as "0", as in the sample reply, not
     * booleans or ints, so callers compare strings.
     */
    public String moderated;
    public String subject;
    public String canDiscoverJid;
    public String description;
    public String useReservedNick;
    /**
     * May be null, as in the sample reply; parceling keeps null because writeString and readString
     * both carry it.
     */
    public String emptyDate;
    public String roomId;
    public String serviceId;
    public String canChangeNick;
    public String owner;
    public String publicRoom;
    public String lockedDate;
    public String canChangeSubject;
    /**
     * Dates are kept as text; nothing in this class parses or validates them.
     */
    public String creationDate;
    public String logenabled;
    public String membersOnly;
    public String canRegister;
    public String modificationDate;
    public String roomPassword;
    public String naturalName;
    public String canInvite;
    public String rolesToBroadcast;
    public String name;
    /**
     * Null when the reply lacks the key. writeTypedList writes -1 for a null list, and
     * createTypedArrayList turns -1 back into null, so null and empty lists each survive parceling
     * unchanged.
     */
    public List<MembersBean> members;

    /**
     * Accessors only mirror the public fields, so writing a field directly and calling its setter
     * change the same state.
     */
    public String getCanChangeNick() {
        return canChangeNick;
    }

    public String getCanChangeSubject() {
        return canChangeSubject;
    }

    public String getCanDiscoverJid() {
        return canDiscoverJid;
    }

    public String getCanInvite() {
        return canInvite;
    }

    public String getCanRegister() {
        return canRegister;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public String getDescription() {
        return description;
    }

    public String getEmptyDate() {
        return emptyDate;
    }

    public String getLockedDate() {
        return lockedDate;
    }

    public String getLogenabled() {
        return logenabled;
    }

    public String getMaxUsers() {
        return maxUsers;
    }

    /**
     * Returns the stored list itself, not a copy, so edits through it change this bean.
     */
    public List<MembersBean> getMembers() {
        return members;
    }

    public String getMembersOnly() {
        return membersOnly;
    }

    public String getModerated() {
        return moderated;
    }

    public String getModificationDate() {
        return modificationDate;
    }

    public String getName() {
        return name;
    }

    public String getNaturalName() {
        return naturalName;
    }

    public String getOwner() {
        return owner;
    }

    public String getPublicRoom() {
        return publicRoom;
    }

    public String getRolesToBroadcast() {
        return rolesToBroadcast;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getRoomPassword() {
        return roomPassword;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getSubject() {
        return subject;
    }

    public String getUseReservedNick() {
        return useReservedNick;
    }

    public void setCanChangeNick(String canChangeNick) {
        this.canChangeNick = canChangeNick;
    }

    public void setCanChangeSubject(String canChangeSubject) {
        this.canChangeSubject = canChangeSubject;
    }

    public void setCanDiscoverJid(String canDiscoverJid) {
        this.canDiscoverJid = canDiscoverJid;
    }

    public void setCanInvite(String canInvite) {
        this.canInvite = canInvite;
    }

    public void setCanRegister(String canRegister) {
        this.canRegister = canRegister;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEmptyDate(String emptyDate) {
        this.emptyDate = emptyDate;
    }

    public void setLockedDate(String lockedDate) {
        this.lockedDate = lockedDate;
    }

    public void setLogenabled(String logenabled) {
        this.logenabled = logenabled;
    }

    public void setMaxUsers(String maxUsers) {
        this.maxUsers = maxUsers;
    }

    /**
     * Stores the given list itself; later edits to that list show up in this bean.
     */
    public void setMembers(List<MembersBean> members) {
        this.members = members;
    }

    public void setMembersOnly(String membersOnly) {
        this.membersOnly = membersOnly;
    }

    public void setModerated(String moderated) {
        this.moderated = moderated;
    }

    public void setModificationDate(String modificationDate) {
        this.modificationDate = modificationDate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNaturalName(String naturalName) {
        this.naturalName = naturalName;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setPublicRoom(String publicRoom) {
        this.publicRoom = publicRoom;
    }

    public void setRolesToBroadcast(String rolesToBroadcast) {
        this.rolesToBroadcast = rolesToBroadcast;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setRoomPassword(String roomPassword) {
        this.roomPassword = roomPassword;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setUseReservedNick(String useReservedNick) {
        this.useReservedNick = useReservedNick;
    }

    /**
     * Needed because declaring the Parcel constructor removes Java's implicit default constructor;
     * Gson uses a no-argument constructor when one exists.
     */
    public CharGroupBean() {
    }

    /**
     * Returns 0 because no field is a file descriptor, the only special content Android flags
     * here.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the 24 strings in declaration order and then members, ignoring flags. This order is a
     * contract with the Parcel constructor: a new field needs its write and its read at the same
     * position. Otherwise every later read gets its neighbour's value; an extra write after
     * description, for example, would land in useReservedNick.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.maxUsers);
        dest.writeString(this.moderated);
        dest.writeString(this.subject);
        dest.writeString(this.canDiscoverJid);
        dest.writeString(this.description);
        dest.writeString(this.useReservedNick);
        dest.writeString(this.emptyDate);
        dest.writeString(this.roomId);
        dest.writeString(this.serviceId);
        dest.writeString(this.canChangeNick);
        dest.writeString(this.owner);
        dest.writeString(this.publicRoom);
        dest.writeString(this.lockedDate);
        dest.writeString(this.canChangeSubject);
        dest.writeString(this.creationDate);
        dest.writeString(this.logenabled);
        dest.writeString(this.membersOnly);
        dest.writeString(this.canRegister);
        dest.writeString(this.modificationDate);
        dest.writeString(this.roomPassword);
        dest.writeString(this.naturalName);
        dest.writeString(this.canInvite);
        dest.writeString(this.rolesToBroadcast);
        dest.writeString(this.name);
        // Writes the list size, then each element through MembersBean's own parceling, so
        // MembersBean must remain Parcelable.
        dest.writeTypedList(this.members);
    }

    /**
     * Reads the fields back in exactly writeToParcel's order, starting where this object's data
     * begins in the Parcel.
     */
    public CharGroupBean(Parcel in) {
        this.maxUsers = in.readString();
        this.moderated = in.readString();
        this.subject = in.readString();
        this.canDiscoverJid = in.readString();
        this.description = in.readString();
        this.useReservedNick = in.readString();
        this.emptyDate = in.readString();
        this.roomId = in.readString();
        this.serviceId = in.readString();
        this.canChangeNick = in.readString();
        this.owner = in.readString();
        this.publicRoom = in.readString();
        this.lockedDate = in.readString();
        this.canChangeSubject = in.readString();
        this.creationDate = in.readString();
        this.logenabled = in.readString();
        this.membersOnly = in.readString();
        this.canRegister = in.readString();
        this.modificationDate = in.readString();
        this.roomPassword = in.readString();
        this.naturalName = in.readString();
        this.canInvite = in.readString();
        this.rolesToBroadcast = in.readString();
        this.name = in.readString();
        // MembersBean.CREATOR rebuilds each element, and a stored size of -1 gives null instead of
        // a list.
        this.members = in.createTypedArrayList(MembersBean.CREATOR);
    }

    /**
     * Android requires this static field named CREATOR to rebuild the bean from a Parcel, for
     * example from an Intent extra or a Bundle.
     */
    public static final Creator<CharGroupBean> CREATOR = new Creator<CharGroupBean>() {
        @Override
        public CharGroupBean createFromParcel(Parcel source) {
            return new CharGroupBean(source);
        }

        @Override
        public CharGroupBean[] newArray(int size) {
            return new CharGroupBean[size];
        }
    };
}
