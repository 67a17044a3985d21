/*
 * Holds four string values, cost, rc, rm and voice, as public fields with getters and setters and
 * no conversion.
 */
package com.zentaria.http.bean;

public class TTSResult {

    public String cost;
    public String rc;
    public String rm;
    /**
     * Kept as a single string; nothing here decodes or splits it.
     */
    public String voice;

    public String getCost() {
        return cost;
    }

    public String getRc() {
        return rc;
    }

    public String getRm() {
        return rm;
    }

    public String getVoice() {
        return voice;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public void setRc(String rc) {
        this.rc = rc;
    }

    public void setRm(String rm) {
        this.rm = rm;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }
}
