/*
 * Registers local push notifications through the bridge and inspects the alarms left in
 * Robolectric's AlarmManager shadow. Robolectric does not fire alarms, so a test hands the alarm's
 * saved intent to an AlarmReceiver itself and reads the notification that results. Each test first
 * cancels every notification, so the alarm counts start at zero.
 */
package com.caldalin.gameapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.caldalin.gameapp.notification.AlarmReceiver;
import com.caldalin.gameapp.notification.LocalNotificationManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class NotificationTest extends AppTestBase {
    private ShadowAlarmManager alarms;

    @Before
    public void noAlarms() {
        // Without this, alarms from earlier tests would count toward the limit of ten and upset
        // the peek and size checks.
        LocalNotificationManager.getInstance().cancelAllLocalNotification();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    private void register(String json) {
        call("registerLocalPushNotification", json);
    }

    @Test
    public void anAlarmShowsItsNotificationWhenItFires() {
        long before = System.currentTimeMillis();
        register("{\"leftSecond\":90,\"title\":\"Come back\",\"text\":\"Energy is full\"}");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The trigger time is read from the clock inside register, so it lies between before +
        // 90000 ms and now + 90000 ms; leftSecond 90 gives 90000 ms.
        assertTrue(alarm.getTriggerAtMs() >= before + 90000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 90000);
        // Without a repeatType the alarm fires once, which shows as an interval of 0.
        assertEquals(0, alarm.getIntervalMs());

        new AlarmReceiver().onReceive(activity, shadowOf(alarm.operation).getSavedIntent());
        // The receiver posts the notification under id 0.
        Notification shown = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(0);
        assertEquals("Come back", shadowOf(shown).getContentTitle());
        assertEquals("Energy is full", shadowOf(shown).getContentText());
        assertEquals(AppActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void repeatsAtTheirIntervalWithoutOverflow() {
        // 2592000 s is 2592000000 ms, more than the int maximum of 2147483647, so this month
        // interval only comes out right if the arithmetic is done in long.
        register("{\"leftSecond\":2592000,\"title\":\"t\",\"text\":\"x\",\"repeatType\":\"month\"}");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(2592000000L, alarm.getIntervalMs());
        // An int that wrapped would give a time in the past; the bound leaves 1000 s of slack.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 2591000000L);
        register("{\"leftSecond\":5,\"title\":\"t\",\"text\":\"x\",\"repeatType\":\"hour\"}");
        // getNextScheduledAlarm removed the month alarm from the shadow, so peek now sees the hour
        // alarm.
        assertEquals(3600000L, alarms.peekNextScheduledAlarm().getIntervalMs());
    }

    @Test
    public void badPayloadsAndTheEleventhAlarmScheduleNothingUntilCancelled() {
        register("{\"leftSecond\":60,\"title\":\"t\"}");
        // A missing text and a leftSecond of 0 each schedule nothing.
        register("{\"leftSecond\":0,\"title\":\"t\",\"text\":\"x\"}");
        assertNull(alarms.peekNextScheduledAlarm());
        for (int i = 0; i < 11; i++) {
            register("{\"leftSecond\":60,\"title\":\"t\",\"text\":\"" + i + "\"}");
        }
        // Eleven valid registrations leave ten alarms, so the eleventh is dropped.
        assertEquals(10, alarms.getScheduledAlarms().size());
        call("removeAllLocalPushNotification", "");
        assertEquals(0, alarms.getScheduledAlarms().size());
        // After cancelling, registration works again, so the limit counts live alarms only.
        register("{\"leftSecond\":60,\"title\":\"t\",\"text\":\"x\"}");
        assertEquals(1, alarms.getScheduledAlarms().size());
    }
}
