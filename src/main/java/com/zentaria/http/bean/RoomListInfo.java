/*
 * Holds one entry of a room list, mixing long times, int counts and durations, and strings for
 * identifiers, flags and text. Every field is public and also has a plain getter and setter, with
 * no checks or conversion between them. Primitive fields default to 0, so an unset time or count
 * reads the same as a real zero.
 */
package com.zentaria.http.bean;

public class RoomListInfo {

    public String codec;
    /**
     * Kept as a raw long; nothing here fixes its unit or time zone, and updateDate follows the
     * same form.
     */
    public long createDate;
    public String createId;
    /**
     * A string flag, compared as text rather than as a boolean.
     */
    public String delFlag;
    /**
     * Hours and minutes are stored apart and not normalized here, so this class does not keep
     * durationMin below 60.
     */
    public int durationHour;
    public int durationMin;
    /**
     * A String here, while RoomInfo holds its id as a long.
     */
    public String id;
    /**
     * No rule here keeps joinClient at or below maxClient; both are set independently.
     */
    public int joinClient;
    public int maxClient;
    /**
     * Separate from meetingEndTime, so the two can hold different values; both default to 0 when
     * not set.
     */
    public long meetingActualEndTime;
    public long meetingEndTime;
    public int meetingLevel;
    public long meetingStartTime;
    public String name;
    /**
     * Returned as-is by getPassword; no encoding or masking happens in this class.
     */
    public String password;
    public String repeat;
    public String roomNum;
    public String simulcast;
    public String specialArea;
    /**
     * Status is free text here; the class does not restrict it to a set of values.
     */
    public String status;
    public long updateDate;
    /**
     * A string, in the same form as createId.
     */
    public String updateId;

    public String getCodec() {
        return codec;
    }

    public long getCreateDate() {
        return createDate;
    }

    public String getCreateId() {
        return createId;
    }

    public String getDelFlag() {
        return delFlag;
    }

    public int getDurationHour() {
        return durationHour;
    }

    public int getDurationMin() {
        return durationMin;
    }

    public String getId() {
        return id;
    }

    public int getJoinClient() {
        return joinClient;
    }

    public int getMaxClient() {
        return maxClient;
    }

    public long getMeetingActualEndTime() {
        return meetingActualEndTime;
    }

    public long getMeetingEndTime() {
        return meetingEndTime;
    }

    public int getMeetingLevel() {
        return meetingLevel;
    }

    public long getMeetingStartTime() {
        return meetingStartTime;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getRepeat() {
        return repeat;
    }

    public String getRoomNum() {
        return roomNum;
    }

    public String getSimulcast() {
        return simulcast;
    }

    public String getSpecialArea() {
        return specialArea;
    }

    public String getStatus() {
        return status;
    }

    public long getUpdateDate() {
        return updateDate;
    }

    public String getUpdateId() {
        return updateId;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public void setCreateId(String createId) {
        this.createId = createId;
    }

    public void setDelFlag(String delFlag) {
        this.delFlag = delFlag;
    }

    public void setDurationHour(int durationHour) {
        this.durationHour = durationHour;
    }

    public void setDurationMin(int durationMin) {
        this.durationMin = durationMin;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setJoinClient(int joinClient) {
        this.joinClient = joinClient;
    }

    public void setMaxClient(int maxClient) {
        this.maxClient = maxClient;
    }

    public void setMeetingActualEndTime(long meetingActualEndTime) {
        this.meetingActualEndTime = meetingActualEndTime;
    }

    public void setMeetingEndTime(long meetingEndTime) {
        this.meetingEndTime = meetingEndTime;
    }

    public void setMeetingLevel(int meetingLevel) {
        this.meetingLevel = meetingLevel;
    }

    public void setMeetingStartTime(long meetingStartTime) {
        this.meetingStartTime = meetingStartTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public void setRoomNum(String roomNum) {
        this.roomNum = roomNum;
    }

    public void setSimulcast(String simulcast) {
        this.simulcast = simulcast;
    }

    public void setSpecialArea(String specialArea) {
        this.specialArea = specialArea;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }

    public void setUpdateId(String updateId) {
        this.updateId = updateId;
    }
}
