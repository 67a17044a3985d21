/*
 * Pairs a failure category, missing permission or unknown, with the throwable behind it; both are
 * fixed at construction.
 */
package com.zentaria.appnews.view;

public class FailRecorder {
    public static enum FailType {
        NO_PERMISSION, UNKNOWN
    }

    public final FailType type;
    public final Throwable cause;

    public FailRecorder(FailType type, Throwable throwable) {
        this.type = type;
        this.cause = throwable;
    }

    public Throwable getCause() {
        return cause;
    }

    public FailType getType() {
        return type;
    }
}
