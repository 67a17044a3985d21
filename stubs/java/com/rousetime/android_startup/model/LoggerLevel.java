// Stand-in for android-startup (com.rousetime.android:android-startup), not served by Maven Central: log levels.
package com.rousetime.android_startup.model;

public enum LoggerLevel {
    NONE, ERROR, DEBUG
}
