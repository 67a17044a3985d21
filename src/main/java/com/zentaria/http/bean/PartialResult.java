/*
 * Carries a single string, partial, through a public field and accessors.
 */
package com.zentaria.http.bean;

public class PartialResult {

    public String partial;

    public String getPartial() {
        return partial;
    }

    public void setPartial(String partial) {
        this.partial = partial;
    }
}
