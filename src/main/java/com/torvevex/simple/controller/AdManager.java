/*
 * Holds a single ad controller created by init(), which also starts the StartApp SDK with APP_ID
 * and the app name from the supplied AdConfig. getInstance() returns null until init() has run,
 * and each later call to init() replaces the instance.
 */
package com.torvevex.simple.controller;

import android.content.Context;

import com.startapp.android.publish.StartAppAd;

public class AdManager {
    private static AdManager instance;

    public static AdManager getInstance() {
        return instance;
    }

    public static void init(Context context, AdConfig config) {
        instance = new AdManager(context, config);
        StartAppAd.init(context, APP_ID, config.getAppName());
    }

    private AdConfig config;
    private static String APP_ID = "YOUR_STARTAPP_APP_ID";

    private AdManager(Context context, AdConfig config) {
        this.config = config;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void reloadConfig() {
        config.getRefreshInterval();
    }

    /**
     * Supplies the app name, read once when the SDK starts, and a refresh interval.
     */
    public interface AdConfig {
        String getAppName();
        int getRefreshInterval();
    }
}
