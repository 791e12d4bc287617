package com.caldalin.gameapp;

import android.content.Intent;
import android.util.Log;

import com.android.vending.billing.PlayStore;

import org.cocos2dx.lua.LuaNativeBridge;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android does (the Application, then the game activity) and calls it as the
 * script layer does, through LuaNativeBridge.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected AppActivity activity;
    private int nextListener = 100;

    @Before
    public void startApp() {
        LuaNativeBridge.received.clear();
        PlayStore.clear();
        activity = start(new Intent());
    }

    protected AppActivity start(Intent intent) {
        return Robolectric.buildActivity(AppActivity.class, intent).setup().get();
    }

    /** A call that answers at once, after the work it posted has run. */
    protected String call(String funcName, String json) {
        String ret = LuaNativeBridge.call(funcName, json);
        LuaNativeBridge.idle();
        return ret;
    }

    /** A call with a listener: the answer that the listener got, or null. */
    protected String answer(String funcName, String json) {
        int listener = nextListener++;
        LuaNativeBridge.call(funcName, json, listener);
        LuaNativeBridge.idle();
        return LuaNativeBridge.answer(listener);
    }

    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
