/*
 * Stand-in for the crash-report service (its server can't be had here): each report is recorded
 * as one log line under the tag "Crab".
 */
package com.baidu.crab;

import android.app.Application;
import android.util.Log;

public class CrashReporter {
    public static void init(Application application, String key) {
        Log.i("Crab", "init " + key);
    }

    public static void upload(String report) {
        Log.i("Crab", "upload " + report);
    }
}
