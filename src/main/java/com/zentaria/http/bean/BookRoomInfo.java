/*
 * Holds a room number and a meeting password as plain strings, with accessors that read and write
 * the public fields.
 */
package com.zentaria.http.bean;

public class BookRoomInfo {
    public String meetingPasswd;
    public String roomNum;

    public String getMeetingPasswd() {
        return meetingPasswd;
    }

    public String getRoomNum() {
        return roomNum;
    }

    public void setMeetingPasswd(String meetingPasswd) {
        this.meetingPasswd = meetingPasswd;
    }

    public void setRoomNum(String roomNum) {
        this.roomNum = roomNum;
    }
}
