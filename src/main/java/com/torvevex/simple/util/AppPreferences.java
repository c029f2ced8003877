/*
 * Wraps the private shared-preferences file "app_preferences" for typed reads and writes, plus
 * helpers for the download folder and the first-download flag. init must run before getInstance,
 * which returns null until then, and a later init replaces the instance.
 */
package com.torvevex.simple.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    public static String downloadFolderKey = "download_folder";
    public static String firstDownloadKey = "first_download";

    private static AppPreferences instance;

    private SharedPreferences preferences;
    private Context context;

    private AppPreferences(Context context){
        this.context = context;
        preferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    public static void init(Context context){
        instance = new AppPreferences(context);
    }

    public static AppPreferences getInstance(){
        return instance;
    }

    public void setBoolean(String key, boolean value){
        // apply updates memory at once and writes to disk in the background, so a read right after
        // the write sees the new value.
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue){
        return preferences.getBoolean(key, defaultValue);
    }

    public void setString(String key, String value){
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key){
        return preferences.getString(key, null);
    }

    public String getStringOrDefault(String key, String defaultValue){
        return preferences.getString(key, defaultValue);
    }

    public String getDownloadFolder(){
        // Falls back to the relative path "Download/mp3" until a folder is saved.
        return getStringOrDefault(downloadFolderKey, "Download/mp3");
    }

    public boolean isFirstDownload(){
        // Stays true until setFirstDownload(false) is stored.
        return getBoolean(firstDownloadKey, true);
    }

    public void setFirstDownload(boolean firstDownload){
        setBoolean(firstDownloadKey, firstDownload);
    }

}
