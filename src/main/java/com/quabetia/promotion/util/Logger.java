/*
 * Sends each message to the Android log at error level, under one fixed tag and with a dash
 * prefix.
 */
package com.quabetia.promotion.util;

import android.util.Log;

public class Logger {

    private static String prefix = "----- ";

    public static void log(String message) {
        Log.e("SOTA_PROMOTION", prefix + message);

    }

}
