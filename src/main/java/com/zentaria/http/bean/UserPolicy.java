/*
 * Holds seven policy values as strings, with the same names as PolicyBean except that
 * PHONE_PICRECEIVEALLOW is absent, so the two classes are not interchangeable. Accessors use get
 * or set plus the exact upper-case field name, and nothing parses or validates the values.
 */
package com.zentaria.http.bean;

public class UserPolicy {

    /**
     * Text, not a number; callers must parse it and handle null or non-numeric content.
     */
    public String MAX_FILE_SIZE;
    public String MEETING_APPLY;
    public String PHONE_FILEALLOW;
    public String PHONE_FILERECEIVEALLOW;
    public String PHONE_PICALLOW;
    /**
     * Each allow value is a string, and null means the field was never set.
     */
    public String PHONE_TEXTALLOW;
    public String PHONE_VOICEALLOW;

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

    public void setPHONE_TEXTALLOW(String PHONE_TEXTALLOW) {
        this.PHONE_TEXTALLOW = PHONE_TEXTALLOW;
    }

    public void setPHONE_VOICEALLOW(String PHONE_VOICEALLOW) {
        this.PHONE_VOICEALLOW = PHONE_VOICEALLOW;
    }
}
