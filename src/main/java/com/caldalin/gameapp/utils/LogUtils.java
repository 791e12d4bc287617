/*
 * Thin wrappers over android.util.Log that send debug, warning and error messages under one shared
 * tag.
 */
package com.caldalin.gameapp.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "GameApp";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg, Exception e) {
        Log.e(TAG, msg, e);
    }
}
