/*
 * Holds version information as four strings, with compulsory kept as text rather than a boolean.
 */
package com.zentaria.http.bean;

public class VersionBean {

    /**
     * Compare as text; a null value matches no expected string.
     */
    public String compulsory;
    public String loc;
    public String content;
    public String version;

    public String getCompulsory() {
        return compulsory;
    }

    public String getContent() {
        return content;
    }

    public String getLoc() {
        return loc;
    }

    public String getVersion() {
        return version;
    }

    public void setCompulsory(String compulsory) {
        this.compulsory = compulsory;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setLoc(String loc) {
        this.loc = loc;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Prints compulsory, version and content but leaves out loc, so output built from it will
        // not show loc.
        return "VersionBean{" +
                "compulsory='" + compulsory + '\'' +
                ", version='" + version + '\'' +
                ", content='" + content + '\'' +
                '}';
    }
}
