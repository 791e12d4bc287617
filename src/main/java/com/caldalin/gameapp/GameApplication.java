/*
 * Starts the app-wide SDKs once when the process is created, before any activity: two SDK
 * managers, then feedback and crash reporting, the last two with keys read from string resources.
 */
package com.caldalin.gameapp;

import android.app.Application;

import com.caldalin.gameapp.platform.AdManager;
import com.caldalin.gameapp.platform.VivoSdkManager;

public class GameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        VivoSdkManager.getInstance().onAppCreate(this);
        AdManager.getInstance().onAppCreate(this);
        YWController.getInstance().initYW(this, getString(R.string.ali_feedback_key));
        CrabSDKController.getInstance().initCrab(this, getString(R.string.baidu_crab_key));
    }
}
