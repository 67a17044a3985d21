// Stand-in for android-startup (com.rousetime.android:android-startup), not served by Maven Central: manager settings.
package com.rousetime.android_startup.model;

public class StartupConfig {

    /**
     * This stub keeps only the logger level, while the library's config carries further settings.
     */
    private final LoggerLevel loggerLevel;

    private StartupConfig(LoggerLevel loggerLevel) {
        this.loggerLevel = loggerLevel;
    }

    public LoggerLevel getLoggerLevel() {
        return loggerLevel;
    }

    public static class Builder {
        private LoggerLevel loggerLevel = LoggerLevel.NONE;

        public Builder setLoggerLevel(LoggerLevel loggerLevel) {
            this.loggerLevel = loggerLevel;
            return this;
        }

        public StartupConfig build() {
            return new StartupConfig(loggerLevel);
        }
    }
}
