/*
 * Schedules notifications through MainActivity.localNotification and cancelLocalNotification
 * against the platform's alarm and notification managers, then fires an alarm by hand to see
 * LocalNotificationReceiver post it. The date is in seconds since the epoch, while the alarm works
 * in milliseconds.
 */
package com.telnevia.bubbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest
{
	private MainActivity activity;
	private ShadowAlarmManager alarms;
	private ShadowNotificationManager notifications;

	@Before
	public void launch()
	{
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private void fire() throws Exception
	{
		// Sending the alarm's PendingIntent only queues the broadcast; idling the main looper
		// delivers it to the receiver.
		alarms.peekNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void alarmShowsTheNotificationAndTheSameIdReplacesIt() throws Exception
	{
		long now = System.currentTimeMillis();
		activity.localNotification(7, "Bubbles", "Your lives are full", now / 1000 + 60);

		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(0, alarm.getWindowLengthMs());
		// A date of now/1000 + 60 seconds becomes a trigger near now + 60000 ms; the milliseconds
		// dropped in the division and the time spent on the call can shift it by less than two
		// seconds.
		assertTrue(Math.abs(alarm.triggerAtTime - (now + 60000)) < 2000);
		fire();
		Notification shown = notifications.getNotification(7);
		assertEquals("Bubbles", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your lives are full", shown.extras.getString(Notification.EXTRA_TEXT));

		activity.localNotification(7, "Bubbles", "A new level", now / 1000 + 120);
		// Reusing id 7 replaces the earlier alarm, and once fired the earlier notification too,
		// rather than adding to either.
		assertEquals(1, alarms.getScheduledAlarms().size());
		fire();
		assertEquals(1, notifications.getAllNotifications().size());
		assertEquals("A new level", notifications.getNotification(7).extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void pastDateSchedulesNothingAndCancelRemovesTheAlarm()
	{
		long now = System.currentTimeMillis() / 1000;
		// A date that has already passed schedules nothing.
		activity.localNotification(3, "Bubbles", "Too late", now - 10);
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		activity.localNotification(3, "Bubbles", "Soon", now + 60);
		activity.localNotification(4, "Bubbles", "Later", now + 120);
		activity.cancelLocalNotification(3);

		assertEquals(1, alarms.getScheduledAlarms().size());
		// Cancelling id 3 leaves the alarm for id 4, whose intent still carries the message extra
		// that the receiver reads.
		assertEquals("Later", shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getStringExtra("message"));
	}
}
