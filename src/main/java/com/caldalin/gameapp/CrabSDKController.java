package com.caldalin.gameapp;

import android.app.Application;

import com.baidu.crab.CrashReporter;

/**
 * Hands crash reports and exception texts from the script layer to the crash-report service.
 */
public class CrabSDKController {
    private static CrabSDKController instance = null;

    public static CrabSDKController getInstance() {
        if (instance == null) {
            instance = new CrabSDKController();
        }
        return instance;
    }

    public void initCrab(Application application, String key) {
        CrashReporter.init(application, key);
    }

    public void uploadException(String text) {
        CrashReporter.upload(text);
    }
}
