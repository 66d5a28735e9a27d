/*
 * Builds a notification from the title and message extras of the alarm broadcast and posts it
 * under the id extra, so a later alarm with the same id replaces the notification shown before.
 */
package com.telnevia.bubbles;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarm that MainActivity.localNotification sets and shows its notification, with
 * the title and message extras, under the id extra.
 */
public class LocalNotificationReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle(intent.getStringExtra("title"))
				.setContentText(intent.getStringExtra("message"))
				.build();

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// An intent without an id extra is posted under 0.
		notificationManager.notify(intent.getIntExtra("id", 0), notification);
	}
}
