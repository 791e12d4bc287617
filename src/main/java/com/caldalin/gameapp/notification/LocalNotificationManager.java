/*
 * Schedules up to ten notifications as AlarmManager broadcasts to AlarmReceiver, each carrying a
 * title, a body and an id in its extras. Ids come from a static counter. The data URI built from
 * the id is what makes each PendingIntent distinct, and building the same URI again finds that
 * intent to cancel it. cancelAllLocalNotification() tries ids 0 to 9 and then resets the counter.
 */
package com.caldalin.gameapp.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.caldalin.gameapp.AppActivityDelegate;
import com.caldalin.gameapp.utils.LogUtils;

/**
 * Local notification manager. It manages local notification.
 */
public class LocalNotificationManager {

	/**
	 * Each addLocalNotification() call with a positive delay advances this counter, even when the
	 * id it gets is then rejected. Only cancelAllLocalNotification() sets it back to 0.
	 */
	public static int notifyIdCounter = 0;
	private static final int MAX_NOTIFICATIONS_SUPPORT = 10;

	static LocalNotificationManager instance = null;

	public static LocalNotificationManager getInstance() {
		if (null == instance) {
			instance = new LocalNotificationManager();
		}

		return instance;
	}

	public String buildAlarmId(int id) {
		// For example, 3 gives "3:3". The request code is always 0, so this string is all that
		// tells one alarm's intent from another.
		return id + ":" + id;
	}

	public void cancelLocalNotification(String alarmId) {
		LogUtils.log("cancelLocalNotification " + alarmId);
		Intent intent = new Intent(AppActivityDelegate.sAppActivity, AlarmReceiver.class);
		intent.setData(Uri.parse(alarmId));

		AlarmManager alarmMgr = (AlarmManager) AppActivityDelegate.sAppActivity
				.getSystemService(Context.ALARM_SERVICE);
		// FLAG_NO_CREATE returns null when nothing matches, so cancelling an id that was never
		// scheduled does nothing.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(
				AppActivityDelegate.sAppActivity, 0, intent,
				PendingIntent.FLAG_NO_CREATE);
		if (null != alarmIntent) {
			try {
				alarmMgr.cancel(alarmIntent);
			} catch (Exception e) {
				LogUtils.log("Alarm can not cancel. " + e.toString());
			}
		}
	}

	public void cancelAllLocalNotification() {
		LogUtils.log("cancelAllLocalNotification ");
		for (int i = 0; i < MAX_NOTIFICATIONS_SUPPORT; ++i) {
			cancelLocalNotification(buildAlarmId(i));
		}
		notifyIdCounter = 0;
	}

	public void addLocalNotification(int secondsOffset, String alertTitle,
			String alertBody, int repeatSecond) {
		LogUtils.log("addLocalNotification " + secondsOffset + alertBody);
		// A zero or negative delay returns before the counter moves, so it uses up no id.
		if (secondsOffset <= 0) {
			LogUtils.w("addLocalNotification secondsOffset < 0");
			return;
		}

		int notifyId = notifyIdCounter++;
		// The counter has already been incremented here. For example, the eleventh call gets id 10
		// and is dropped.
		if (notifyId >= MAX_NOTIFICATIONS_SUPPORT) {
			LogUtils.w("addLocalNotification id reach max");
			return;
		}

		// Multiplying by 1000L does the math in long, so 3000000 s gives 3000000000 ms instead of
		// overflowing int.
		long timeStamp = System.currentTimeMillis()
				+ secondsOffset * 1000L;

		Intent intent = new Intent(AppActivityDelegate.sAppActivity, AlarmReceiver.class);
		intent.putExtra("notificationTitle", alertTitle);
		intent.putExtra("notificationContent", alertBody);
		intent.putExtra("notificationID", notifyId);
		intent.setData(Uri.parse(buildAlarmId(notifyId)));

		AlarmManager alarmMgr = (AlarmManager) AppActivityDelegate.sAppActivity
				.getSystemService(Context.ALARM_SERVICE);
		// FLAG_UPDATE_CURRENT reuses a pending intent with the same URI and replaces its extras
		// with the new title and body.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(
				AppActivityDelegate.sAppActivity, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// A repeatSecond above zero repeats at that interval, e.g. 3600 -> 3600000 ms, counted in
		// long so that a month (2592000 s) does not overflow. Otherwise the alarm fires once.
		if (repeatSecond > 0) {
			alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, timeStamp,
					repeatSecond * 1000L, alarmIntent);
		} else {
			alarmMgr.set(AlarmManager.RTC_WAKEUP, timeStamp, alarmIntent);
		}
	}
}
