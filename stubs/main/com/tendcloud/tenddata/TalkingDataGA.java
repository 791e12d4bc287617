/*
 * Stand-in for the TalkingData analytics SDK (not served by any registry): each report is
 * recorded as one log line under the tag "TalkingData".
 */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class TalkingDataGA {
    static void report(Object... values) {
        StringBuilder sb = new StringBuilder();
        for (Object value : values) {
            sb.append(sb.length() == 0 ? "" : " ").append(value);
        }
        Log.i("TalkingData", sb.toString());
    }

    public static void init(Activity activity, String appId, String channel) {
        report("init", appId, channel);
    }

    public static void onResume(Activity activity) {
        report("onResume");
    }

    public static void onPause(Activity activity) {
        report("onPause");
    }

    public static void onEvent(String eventId, Map<String, Object> parameters) {
        report("onEvent", eventId, new TreeMap<String, Object>(parameters));
    }
}
