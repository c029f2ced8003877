/*
 * Writes error-level log lines only while AppConfig's debug flag is on, tagged with its default
 * format and prefixed with "----- "; otherwise calls do nothing.
 */
package com.torvevex.simple.util;

import android.util.Log;

public class DebugLog {
    private static AppConfig config = AppConfig.getInstance();
    private static String prefix = "----- ";

    public static void logError(String message){
        if(config.isDebugEnabled()){
            Log.e(config.getDefaultFormat(), prefix + message);
        }
    }

    public static void logException(String message, Throwable e){
        if(config.isDebugEnabled()){
            Log.e(config.getDefaultFormat(), prefix + message, e);
        }
    }
}
