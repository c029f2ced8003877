/*
 * Holds one eagerly created configuration object with a debug flag, off by default, and a default
 * format string that DebugLog uses as its log tag.
 */
package com.torvevex.simple.util;

public class AppConfig {
    private static AppConfig instance = new AppConfig();

    private boolean debugEnabled;

    private String defaultFormat;

    private String sourceName = "";

    private String sourceTag = "";

    public static AppConfig getInstance() {
        return instance;
    }

    private AppConfig() {
        debugEnabled = false;
        defaultFormat = "Mp3";
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public String getDefaultFormat() {
        return defaultFormat;
    }
}
