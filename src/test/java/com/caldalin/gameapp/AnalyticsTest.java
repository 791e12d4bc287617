/*
 * Checks that the analytics calls from the script layer log the values from their JSON, reading
 * back the messages logged under the TalkingData and AppLog tags. The calls are made through the
 * bridge in the same way the game makes them.
 */
package com.caldalin.gameapp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

public class AnalyticsTest extends AppTestBase {
    @Test
    public void theSessionStartsWithTheChannelAndFollowsPauseAndResume() {
        // A second activity is built so that its pause and resume can be driven; clearing the log
        // drops what its start wrote.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        ShadowLog.clear();
        call("startTDSession", "app-1");
        controller.pause();
        controller.resume();
        controller.pause();
        // Init carries the app id and the channel, vivo here, and each lifecycle step after it
        // adds one entry in order.
        assertEquals(Arrays.asList("init app-1 vivo", "onPause", "onResume", "onPause"), logs("TalkingData"));
    }

    @Test
    public void reportsCarryTheValuesOfTheirJson() {
        ShadowLog.clear();
        // One setTDAcount call logs seven entries: the id, then fixed defaults of ANONYMOUS type,
        // guest name, level 0, UNKNOW gender, age 0 and server s1.
        call("setTDAcount", "{\"id\":\"u1\"}");
        call("onTDChargeRequst", "{\"iapId\":\"gems\",\"orderId\":\"o-9\",\"price\":6.5,\"currency\":\"CNY\",\"count\":60,\"payType\":\"wx\"}");
        call("onTDChargeSuccess", "o-9");
        call("onTDReward", "{\"amount\":5,\"reason\":\"daily\"}");
        call("onTDPurchase", "{\"item\":\"sword\",\"count\":2,\"price\":9.9}");
        call("onTDUse", "{\"item\":\"sword\",\"count\":1}");
        call("onTDBegin", "m1");
        call("onTDComplete", "m1");
        call("onTDFailed", "{\"missionId\":\"m2\",\"cause\":\"time\"}");
        call("onTDEvent", "{\"event\":\"share\",\"where\":\"menu\",\"n\":2}");
        // These last two calls lack missionId and event, and the expected list ends before them,
        // so such calls log nothing.
        call("onTDFailed", "{\"missionId\":\"m3\"}");
        call("onTDEvent", "{\"where\":\"menu\"}");
        // The expected forms are exact: the reward amount 5 shows as 5.0, the purchase price 9.9
        // as 9, and the event's other keys as a map.
        assertEquals(Arrays.asList("setAccount u1", "setAccountType u1 ANONYMOUS", "setAccountName u1 guest",
                "setLevel u1 0", "setGender u1 UNKNOW", "setAge u1 0", "setGameServer u1 s1",
                "onChargeRequest o-9 gems 6.5 CNY 60 wx", "onChargeSuccess o-9", "onReward 5.0 daily",
                "onPurchase sword 2 9", "onUse sword 1", "onBegin m1", "onCompleted m1", "onFailed m2 time",
                "onEvent share {n=2, where=menu}"), logs("TalkingData"));
    }

    @Test
    public void theAccountSignsInAndOut() {
        // Sign in and out answer through a listener, while isLoginDy answers at once.
        assertEquals("true", answer("loginDy", ""));
        assertEquals("true", call("isLoginDy", ""));
        assertEquals("true", answer("logoutDy", ""));
        assertEquals("false", call("isLoginDy", ""));
    }

    @Test
    public void gameEntryAndEventsReachTheEventLog() {
        // Game entry logs enter_game with the whole JSON as given.
        call("onTDLogin", "{\"snsId\":\"s1\",\"playerId\":42,\"nick\":\"Ann\",\"sex\":2}");
        // A raw event is logged under its event value with the remaining keys as JSON; the next
        // call, with no event key, logs nothing.
        call("onTouTiaoEventRaw", "{\"event\":\"level_up\",\"level\":3}");
        call("onTouTiaoEventRaw", "{\"level\":4}");
        assertEquals(Arrays.asList("enter_game {\"snsId\":\"s1\",\"playerId\":42,\"nick\":\"Ann\",\"sex\":2}",
                "level_up {\"level\":3}"), logs("AppLog"));
    }
}
