/*
 * Wraps the feedback SDK behind one shared instance. initYW() must run with the application before
 * openYW() or requestUnreadCount() is used. Key-value pairs added through addExtInfo() build up in
 * one JSON object, and that object is passed along on every openYW().
 */
package com.caldalin.gameapp;

import android.app.Application;
import android.util.Log;

import com.alibaba.feedback.FeedbackService;
import com.caldalin.gameapp.platform.Cocos2dxPlatformUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class YWController {
    private static final String TAG = YWController.class.getSimpleName();

    private static YWController instance = null;

    public static YWController getInstance() {
        if (instance == null) {
            instance = new YWController();
        }
        return instance;
    }

    /**
     * Shared across all openYW() calls; adding a key that is already present replaces its earlier
     * value.
     */
    private JSONObject extInfo = new JSONObject();

    public void initYW(Application application, String key) {
        Log.d(TAG, TAG + " " + " init");
        FeedbackService.init(application, key);
    }

    public void openYW() {
        FeedbackService.openFeedback(AppActivityDelegate.sAppActivity, extInfo);
    }

    /**
     * Answers the script listener once with the count of feedback replies not read yet.
     */
    public void requestUnreadCount(int listener) {
        Cocos2dxPlatformUtils.callLuaFuncAndReleaseListenerOnGLThread(listener,
                String.valueOf(FeedbackService.getUnreadCount()));
    }

    public void addExtInfo(String key, String value) {
        try {
            extInfo.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
