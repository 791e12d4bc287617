/*
 * Drives rewarded video ads and the quit prompt through the bridge. VivoVideoAd posts loading and
 * each show step to the main looper, so answers arrive only once that looper runs, via idle or
 * runOneTask. Ad events also reach the registered message listener, listener 100.
 */
package com.caldalin.gameapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.caldalin.gameapp.platform.AdManager;

import org.cocos2dx.lua.LuaNativeBridge;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class VivoTest extends AppTestBase {
    @Test
    public void aRewardedVideoPlaysToItsEndAndAnswersTrue() {
        answer("registerNativeMsgListener", "");
        // The video reports itself ready once the ad has loaded.
        assertEquals("true", call("getVideoState", ""));
        // Showing runs start, completion and close in one task; after the close a new ad loads,
        // reported as adReload.
        assertEquals("true", answer("playRewardVideo", ""));
        assertTrue(LuaNativeBridge.received.contains("listener 100: {\"event\":\"adShow\"}"));
        assertTrue(LuaNativeBridge.received.contains("listener 100: {\"event\":\"adReload\"}"));
    }

    @Test
    public void aPlayAskedWhileLoadingWaitsForTheLoad() {
        LuaNativeBridge.call("playRewardVideo", "", 7);
        // The load is still queued on the main looper, so the play waits and answers only after
        // idle runs the load and then the show.
        assertNull(LuaNativeBridge.answer(7));
        LuaNativeBridge.idle();
        assertEquals("true", LuaNativeBridge.answer(7));
    }

    @Test
    public void aFailedAdAnswersFalse() {
        LuaNativeBridge.call("playRewardVideo", "", 8);
        // A failure reported while the play waits ends it with "false".
        AdManager.getInstance().onAdFailed("no fill");
        LuaNativeBridge.idle();
        assertEquals("false", LuaNativeBridge.answer(8));
    }

    @Test
    public void aPlayWaitingForALoadThatHitsALimitAnswersFalse() {
        LuaNativeBridge.call("playRewardVideo", "", 8);
        shadowOf(Looper.getMainLooper()).runOneTask(); // the ad plays to its end, the next one loads
        // This play is asked while the next load is still pending, so the request limit reaches a
        // waiting play.
        LuaNativeBridge.call("playRewardVideo", "", 9);
        AdManager.getInstance().onRequestLimit();
        LuaNativeBridge.idle();
        assertEquals("false", LuaNativeBridge.answer(9));
    }

    @Test
    public void quitGameAsksTheUser() {
        LuaNativeBridge.call("quitGame", "", 1);
        LuaNativeBridge.idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LuaNativeBridge.idle();
        // Confirming the dialog answers "true".
        assertEquals("true", LuaNativeBridge.answer(1));
        LuaNativeBridge.call("quitGame", "", 2);
        LuaNativeBridge.idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        LuaNativeBridge.idle();
        // Declining answers an empty text and the game keeps running.
        assertEquals("", LuaNativeBridge.answer(2));
    }
}
