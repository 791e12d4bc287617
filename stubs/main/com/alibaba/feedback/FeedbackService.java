/*
 * Stand-in for the feedback service (not rebuilt here): a plain feedback screen that shows the
 * pairs it is given, and the count of replies not read yet, none until addReply() is called.
 */
package com.alibaba.feedback;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;

import org.json.JSONObject;

public class FeedbackService {
    private static int unreadCount = 0;

    public static void init(Application application, String key) {
    }

    public static void openFeedback(Activity activity, JSONObject extInfo) {
        new AlertDialog.Builder(activity).setTitle("Feedback").setMessage(extInfo.toString())
                .setPositiveButton("Close", null).show();
    }

    public static int getUnreadCount() {
        return unreadCount;
    }

    public static void addReply() {
        unreadCount++;
    }
}
