/*
 * Reports download errors, stream errors and custom events to Flurry as maps of string parameters;
 * initialize does nothing.
 */
package com.torvevex.simple.util;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class EventLogger {
    public static void initialize(Context context){
    }

    public static void logDownloadError(String query, String title, String downloadUrl){
        // A null query or title becomes empty, so the data string reads "___bob___url" and not
        // "null___bob___url". A null downloadUrl is still appended as the text "null".
        if (query == null) query = "";
        if (title == null) title = "";
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("action", "download");
        parameters.put("data", query + "___" + title + "___" + downloadUrl);
        FlurryAgent.logEvent("error", parameters);
    }

    /**
     * Handles nulls the same way as the download variant. Only the action differs, so both kinds
     * of error arrive under the event id "error".
     */
    public static void logStreamError(String query, String title, String streamUrl){
        if (query == null) query = "";
        if (title == null) title = "";
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("action", "stream");
        parameters.put("data", query + "___" + title + "___" + streamUrl);
        FlurryAgent.logEvent("error", parameters);
    }

    /**
     * Applies no null checks here, and value is sent as its decimal text, so 42 becomes "42".
     */
    public static void logEvent(String eventId, String action, String name, long value) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("action", action);
        parameters.put("name", name);
        parameters.put("value", String.valueOf(value));
        FlurryAgent.logEvent(eventId, parameters);
    }
}
