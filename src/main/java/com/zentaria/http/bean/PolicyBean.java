/*
 * Holds eight policy values, all as strings, named for a maximum file size, meeting apply, and
 * phone text, voice, picture and file sending and receiving. Nothing here parses or checks them,
 * so callers must interpret each string themselves and handle null for any field never set.
 */
package com.zentaria.http.bean;

/**
 * 手机推送策略
 */

public class PolicyBean {

    /**
     * Kept as text, so a caller needing a number must parse it and cope with null or non-numeric
     * content.
     */
    public String MAX_FILE_SIZE;
    public String MEETING_APPLY;
    public String PHONE_FILEALLOW;
    public String PHONE_FILERECEIVEALLOW;
    public String PHONE_PICALLOW;
    /**
     * The one field this class has that UserPolicy lacks.
     */
    public String PHONE_PICRECEIVEALLOW;
    public String PHONE_TEXTALLOW;
    public String PHONE_VOICEALLOW;

    /**
     * Accessors keep the upper-case field names: get or set followed by the exact field name.
     */
    public String getMAX_FILE_SIZE() {
        return MAX_FILE_SIZE;
    }

    public String getMEETING_APPLY() {
        return MEETING_APPLY;
    }

    public String getPHONE_FILEALLOW() {
        return PHONE_FILEALLOW;
    }

    public String getPHONE_FILERECEIVEALLOW() {
        return PHONE_FILERECEIVEALLOW;
    }

    public String getPHONE_PICALLOW() {
        return PHONE_PICALLOW;
    }

    public String getPHONE_PICRECEIVEALLOW() {
        return PHONE_PICRECEIVEALLOW;
    }

    public String getPHONE_TEXTALLOW() {
        return PHONE_TEXTALLOW;
    }

    public String getPHONE_VOICEALLOW() {
        return PHONE_VOICEALLOW;
    }

    public void setMAX_FILE_SIZE(String MAX_FILE_SIZE) {
        this.MAX_FILE_SIZE = MAX_FILE_SIZE;
    }

    public void setMEETING_APPLY(String MEETING_APPLY) {
        this.MEETING_APPLY = MEETING_APPLY;
    }

    public void setPHONE_FILEALLOW(String PHONE_FILEALLOW) {
        this.PHONE_FILEALLOW = PHONE_FILEALLOW;
    }

    public void setPHONE_FILERECEIVEALLOW(String PHONE_FILERECEIVEALLOW) {
        this.PHONE_FILERECEIVEALLOW = PHONE_FILERECEIVEALLOW;
    }

    public void setPHONE_PICALLOW(String PHONE_PICALLOW) {
        this.PHONE_PICALLOW = PHONE_PICALLOW;
    }

    public void setPHONE_PICRECEIVEALLOW(String PHONE_PICRECEIVEALLOW) {
        this.PHONE_PICRECEIVEALLOW = PHONE_PICRECEIVEALLOW;
    }

    public void setPHONE_TEXTALLOW(String PHONE_TEXTALLOW) {
        this.PHONE_TEXTALLOW = PHONE_TEXTALLOW;
    }

    public void setPHONE_VOICEALLOW(String PHONE_VOICEALLOW) {
        this.PHONE_VOICEALLOW = PHONE_VOICEALLOW;
    }
}
