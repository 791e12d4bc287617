/*
 * Stand-in for the event-log service (not served by any registry): each event is recorded as one
 * log line under the tag "AppLog".
 */
package com.ss.android.applog;

import android.util.Log;

import org.json.JSONObject;

public class EventLog {
    public static void onEvent(String eventId, JSONObject params) {
        Log.i("AppLog", eventId + " " + params);
    }
}
